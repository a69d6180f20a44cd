package com.telsarix.mobilecommon.Util.PreferenceMgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *  SharedPreference를 변경하여 사용하는 Class
 * Preference에 선언되어 있는 항목들을 가져오는 method 및 적용하기 위한 method
 *
 */
public class PreferenceMgr 
{	
	private Context m_Ctx = null;
	private SharedPreferences m_Preferences = null;
	/**
	 * One Editor is shared by every setter. Each put is committed at once, so commit also writes
	 * any change still pending on this editor.
	 */
	private SharedPreferences.Editor m_PreferencesEditor = null;
	
	/**
	 * Construction method
	 * @param ctx
	 */
	public PreferenceMgr(Context ctx)
	{
		m_Ctx = ctx;
		//	기본 SharedPreferences와 Editor를 가져옴
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_Ctx);
		// The editor is created once here, not per write.
		m_PreferencesEditor = m_Preferences.edit();
	}
	
	/**
	 * String 타입 key value의 값을 읽어오는 method
	 * @param aKey
	 * @param aValue
	 * @return 
	 */
	public String getStringValue(String aKey, String aValue)
	{
		// The second argument is the default, returned when the key is absent.
		return m_Preferences.getString(aKey, aValue);
	}
		
	/**
	 * Integer 타입 key value의 값을 읽어오는 method
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	public int getIntValue(String aKey, int aValue)
	{
		return m_Preferences.getInt(aKey, aValue);
	}
		
	/**
	 * Boolean 타입 key value의 값을 읽어오는 method 
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	public boolean getBooleanValue(String aKey, boolean aValue)
	{
		return m_Preferences.getBoolean(aKey, aValue);
	}
	
	/**
	 * Float 타입 key value의 값을 읽어오는 method 
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	public float getFloatValue(String aKey, float aValue)
	{
		return m_Preferences.getFloat(aKey, aValue);
	}
	
	/**
	 * Long 타입 key value의 값을 읽어오는 method
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	public long getLongValue(String aKey, long aValue)
	{
		return m_Preferences.getLong(aKey, aValue);
	}
	
	/**
	 * String 타입의 key value의 값을 적용하는 method
	 * @param aKey
	 * @param aValue
	 * @return true: 성공 / false : 실패
	 */
	public boolean setStringValue(String aKey, String aValue)
	{
		m_PreferencesEditor.putString(aKey, aValue) ;
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded.
		return m_PreferencesEditor.commit();
	}
	
	/**
	 * Integer 타입의 key value의 값을 적용하는 method
	 * @param aKey
	 * @param aValue
	 * @return true: 성공 / false : 실패
	 */
	public boolean setIntValue(String aKey, int aValue)
	{
		m_PreferencesEditor.putInt(aKey, aValue);
		return m_PreferencesEditor.commit();
	}
	
	/**
	 * boolean 타입의 key value의 값을 적용하는 method
	 * @param aKey
	 * @param aValue
	 * @return true: 성공 / false : 실패
	 */
	public boolean setBooleanValue(String aKey, boolean aValue)
	{
		m_PreferencesEditor.putBoolean(aKey, aValue);
		return m_PreferencesEditor.commit();
	}
	
	/**
	 * float 타입의 key value의 값을 적용하는 method
	 * @param aKey
	 * @param aValue
	 * @return true: 성공 / false : 실패
	 */
	public boolean setFloatValue(String aKey, float aValue)
	{
		m_PreferencesEditor.putFloat(aKey, aValue);
		return m_PreferencesEditor.commit();
	}
	
	/**
	 * long 타입의 key value의 값을 적용하는 method
	 * @param aKey
	 * @param aValue
	 * @return true: 성공 / false : 실패
	 */
	public boolean setLongValue(String aKey, long aValue)
	{
		m_PreferencesEditor.putLong(aKey, aValue);
		return m_PreferencesEditor.commit() ;
	}
	
	/**
	 * Shared Preference내에 파라메터의 Key를 가지고 있는지 검사하는 method
	 * @param key
	 * @return true:Key를 가지고 있음, false:Key를 가지고 있지 않음
	 */
	public boolean contains(String key)
	{
	    // This reports whether the key exists, whatever the stored type.
	    return m_Preferences.contains(key) ;
	}
}
