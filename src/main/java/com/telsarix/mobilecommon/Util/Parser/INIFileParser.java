package com.telsarix.mobilecommon.Util.Parser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 파라미터가 INI 형식일때 해당 INI 포맷을 쉽게 Parsing 할 수 있도록 해주는 클래스
 * 
 */
public class INIFileParser {

	private final String TAG = "MobileCommon/" + INIFileParser.class.getSimpleName();

	private Map<String, Map<String, String>> mParsingData = null;

	/**
	 * @return Parsing 한 Map Object를 리턴
	 */
	public Map<String, Map<String, String>> getParsingData() {
		return mParsingData;
	}

	/**
	 * @param path
	 *            - INI형식 데이터의 InputStream
	 * @return Main Parser
	 */
	public boolean doParsing(InputStream path) {
		boolean result = mainParser(path);

		// A failed parse leaves no partial data. getValue returns null, but getFirstKeyMapData and
		// getFirstKeySize would throw on the null map.
		if (result == false) {
			mParsingData = null;
		}
		return result;
	}

	/**
	 * Parsing 된 Total Data에서 ParamFirstKey를 통해 해당 ParamSecondKey의 값을 리턴 해주는 Method
	 * 
	 * @param ParamFirstKey
	 *            - INI형식에서 "[]"안에 들어 있는 명
	 * @param ParamSecondKey
	 *            - INI형식에서 "="안에서 왼쪽에 있는 명
	 * @return - "=" 기호 다음에 있는 값
	 */
	public String getValue(String ParamFirstKey, String ParamSecondKey) {
		String result = null;

		if (mParsingData != null) {
			if (mParsingData.get(ParamFirstKey) != null) {
				result = mParsingData.get(ParamFirstKey).get(ParamSecondKey);
			}
		}
		return result;
	}

	/**
	 * 해당 파라미터의 "[]" 하위 모든 Key를 List에 담는다.
	 * 
	 * @param aSubKeyList
	 * @return 0 성공 / -1 해당 키 없음
	 */
	public int getFirstKeyMapData(ArrayList<String> aSubKeyList,
			String aFirstKey) {
		int result = 0;

		// If the section is absent, -1 is returned and the list is left unchanged. Keys come in
		// HashMap order.
		if (mParsingData.get(aFirstKey) == null) {
			result = -1;
		} else {
			Set<String> subKey = mParsingData.get(aFirstKey).keySet();
			Iterator<String> it = subKey.iterator();
			while (it.hasNext()) {
				String key = it.next();
				aSubKeyList.add(key);
			}
		}
		return result;
	}

	/**
	 * 해당 파라미터의 Sub Key의 길이를 리턴한다.
	 * 
	 * @param aFirstKey
	 *            - INI형식에서 "[]"안에 들어 있는 명
	 * @return 해당 키의 Sub Key 개수
	 */
	public int getFirstKeySize(String aFirstKey) {
		// An unknown section makes get return null, and size() then throws.
		return mParsingData.get(aFirstKey).size();
	}

	/**
	 * This discards any earlier result before reading. On failure, doParsing then sets the map to
	 * null, so getters return null or throw.
	 */
	private boolean mainParser(InputStream aStream) {
		boolean result = true;
		// 값을 담을 Map
		mParsingData = null;
		mParsingData = new HashMap<String, Map<String, String>>();
		mParsingData.clear();

		if (aStream == null) {
			result = false;
		} else {
			// The stream is decoded with the platform default charset. It is closed only on
			// success.
			InputStreamReader isr = new InputStreamReader(aStream);
			BufferedReader br = new BufferedReader(isr);

			try {
				// Parsing 해서 값 담기
				String line = null;

				while (null != (line = br.readLine())) {
					// "[" 로 시작하면 하위 값이 존재 한다는 의미
					if (true == line.startsWith("[")) {
						Map<String, String> tmpmap = new HashMap<String, String>();
						tmpmap.clear();

						// 전체적인 값을 담음
						String key = line.substring(1, line.indexOf("]"));

						// If the header is the last line, readLine returns null and trim() throws.
						// The catch turns this into a parse failure.
						line = br.readLine();
						// 제목 밑에 = 다 까질때까지 모든 값 write
						// 빈줄이 나올때까지 while()를 돌린다.
						while (line.trim().length() > 0) {
							ArrayList<String> tmpArray = null;
							tmpArray = lineParser(line);

							if (tmpArray != null) {
								// A line "a=b" gives ["a","b"], so i=0 stores a->b and the loop
								// ends at i=2.
								for (int i = 0; i < tmpArray.size(); i++, i++) {
									tmpmap.put(tmpArray.get(i),
											tmpArray.get(i + 1));
								}
								// Keys and values alternate in the list, so the index steps by
								// two; lineParser yields exactly one pair per line.
								tmpArray.clear();
							}

							line = br.readLine();

							if (line == null)
								break;
						}

						mParsingData.put(key, tmpmap);
					}

					// The inner loop can stop at end of input. Without this check, startsWith
					// would be called on null.
					if (line == null) {
						break;
					}

					// "<" 로 시작하면 하위 값이 존재 하지 않음!
					if (true == line.startsWith("<")) {
						// tmpmap 값을 새로 생성
						Map<String, String> tmpmap = new HashMap<String, String>();
						tmpmap.clear();

						// 값 담기 ("<key:value>" 형식)
						String key = line.substring(1, line.indexOf(":"));
						String value = line.substring(line.indexOf(":") + 1,
								line.indexOf(">"));
						tmpmap.put(key, value);

						// 전체 값을 가지고 있는 MAP에 값을 넣음!!
						mParsingData.put("CRC", tmpmap);
					}
				}
				br.close();
				isr.close();
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	private ArrayList<String> lineParser(String aLine) {
		ArrayList<String> result = null;

		result = new ArrayList<String>();
		result.clear();

		int index = 0;
		index = aLine.indexOf("=");
		// A line is rejected when "=" is missing, comes first, or comes last. So "=x" and "x=" are
		// skipped, and "a=b=c" keeps "b=c" as the value.
		if (index > 0 && index != aLine.length() - 1) {
			result.add(aLine.substring(0, index));
			result.add(aLine.substring(index + 1));
		} else {
			result = null;
		}

		return result;
	}
}
