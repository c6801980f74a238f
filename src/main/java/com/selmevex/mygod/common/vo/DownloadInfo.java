/*
 * Holds one download's file, app, size and progress state.
 */
package com.selmevex.mygod.common.vo;

import java.io.Serializable;

public class DownloadInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public long id;
	public String mFilePath;  
    public String mAppName;
    public String mPackageName;
    public long mTotalSize;
    public long mCurrentSize;
    public int mStatus;
    public int mProgressNumber;
    public int mProgressLevel;
	public String mProgress;
	public Object mIconUrl;
	
	
	
	/**
	 * Prints only the package name, status, progress number and level, leaving out the path and
	 * the sizes.
	 */
	@Override
	public String toString()
	{
		return "packagename : " + mPackageName
			+ " status " + mStatus + " progress " + mProgressNumber + " level " + mProgressLevel ;
	}
	
}
