/*
 * Callback for API requests, reporting each one's type with either a result object or an error
 * code.
 */
package com.selmevex.mygod.common.api;

/** 
 * 类说明 
 * 	1. 请先判断type与errcode是否在父或子类为处理
 *  2. 如没有就在子类处理
 */
public   interface ApiRequestListener
{

  public abstract void onError(int type, int errcode);

  public abstract void onSuccess(int type, Object obj);
  
}
