/*
 * Saves incoming push messages into TB_PUSH_MSGS and reads them back as PushMsgsDTO objects,
 * either a single message by seq or a list. saveMsg stamps the receive time itself. Both readers
 * map columns by position in the same order, so any change to the table's column order must be
 * mirrored in both.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.PushMsgsDTO;
import com.dalronia.openpasscore.util.Util;

import java.util.Vector;

public class PushMsgsDAO {
	
	public PushMsgsDAO() { }
	
	/* 푸시 목록 DB */
	public Vector<PushMsgsDTO> queryMsgs(String companyId, int cnt) {
		
		Vector<PushMsgsDTO> result = new Vector<PushMsgsDTO>(10);
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();

        String where = null;
        String[] whereArgs = null;

        // A null companyId leaves the WHERE clause empty, so messages of all companies are
        // returned.
        if(companyId != null){
            where = "company_id = ? ";
            whereArgs = new String[]{companyId};
        }
        
        // Only a positive count becomes a LIMIT. For example, cnt 5 gives "5" and at most five
        // rows, while 0 or a negative value removes the limit.
        String limit = (cnt>0) ? Integer.toString(cnt) : null;
        
        // Sorting by seq descending puts the most recently saved messages first.
        Cursor c = db.query("TB_PUSH_MSGS", null, where, whereArgs,
        		null, null, "seq desc ", limit);
        
        while(c.moveToNext()) {
        	PushMsgsDTO pushMsgsDTO = new PushMsgsDTO();
        	pushMsgsDTO.setSeq(c.getInt(0)); // seq
        	pushMsgsDTO.setCompanyId(c.getString(1)); // company_id
        	pushMsgsDTO.setCategory(c.getString(2)); // category
        	pushMsgsDTO.setTitle(c.getString(3)); // title
        	pushMsgsDTO.setContent(c.getString(4)); // content
        	pushMsgsDTO.setReceiveTime(c.getString(5)); // last_update_time
            result.add(pushMsgsDTO);
        }
        c.close();
		return result;
		
	}

	/**
	 * 푸시 메시지를 DB 에 저장한다.
	 * @return 저장 성공/실패 여부
	 */
	public boolean saveMsg(String companyId, String category, String title, String content) {
		SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
		ContentValues pushMsg = new ContentValues();
		pushMsg.put("company_id", companyId);
		pushMsg.put("category", category);
		pushMsg.put("title", title);
		pushMsg.put("content", content);
		pushMsg.put("last_update_time", Util.getEpochTime());

		// insert returns -1 on failure, and that is the only value that maps to false.
		return -1 != db.insert("TB_PUSH_MSGS", null, pushMsg);
	}

    public PushMsgsDTO queryMsg(int messageIndex) {
		PushMsgsDTO data = null;

    	SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // messageIndex is matched against seq, so it is the value returned by getSeq, not a
        // position in a list; null is returned when no row has that seq.
        Cursor c = db.query("TB_PUSH_MSGS", null, "seq = ? "
        		, new String[]{Integer.toString(messageIndex)}, null, null, null, null);
		if (c.moveToFirst()) {
			data = new PushMsgsDTO();
			data.setSeq(c.getInt(0)); // seq
			data.setCompanyId(c.getString(1)); // company_id
			data.setCategory(c.getString(2)); // category
			data.setTitle(c.getString(3)); // title
			data.setContent(c.getString(4)); // content
			data.setReceiveTime(c.getString(5)); // last_update_time
        }
        
        c.close();
    	return data;
    }
}
