package com.zenvotro.cert.ca;

/**
 * 보호 되는 데이터를 다루기 위해 정의된 인터페이스. 
 */
public interface ProtectedData {
	/**
	 * get native protected data
	 * @return byte[] the plain data
	 * @throws KSException if can't get the data
	 */
	public byte[] getData() throws KSException;
	
	/**
	 * clear data from memory
	 * 
	 */
	public void clear();
}
