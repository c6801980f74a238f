/*
 * Names one file to download; toString joins pId, url and fileMD5 with spaces.
 */
package com.selmevex.mygod.common.vo;

public class DownloadItem
{
	public String pId;
	public String url;
	public String fileMD5;
	public String packageName;
	public int sourceType;
	
	@Override
	public String toString()
	{
		String temp = pId + " " + url + " " + fileMD5 ;
		return temp;
	}
	
}
