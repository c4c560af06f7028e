package com.prilalio.snowleopard.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;

public class SecurityDeviceManager {
	private Context mContext;
	private	DevicePolicyManager policyManager;
	private static SecurityDeviceManager mInstance = null;
	
	public SharedPreferences mSharedPrefs;
	private String DS_LOCK;

	private SecurityDeviceManager(Context context) {
		mContext = context;
		policyManager =  (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mSharedPrefs = mContext.getSharedPreferences("lockinfo", Context.MODE_PRIVATE);
	}

	public static SecurityDeviceManager getInstance(Context context) {
		if (mInstance == null) {
			// Double-checked so that only one instance is created even when first calls race.
			synchronized (LoadPref.class) {
				if (mInstance == null) {
					mInstance = new SecurityDeviceManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取设备已配置密码错误次数
	 * 
	 * @return 密码错误次数
	 */
	public int getLockPasswordFailedCount() {	
		return policyManager.getCurrentFailedPasswordAttempts();
	}

	/**
	 * 清除锁屏密码
	 */
	public void clearLock() {
		// Clears the password only when the stored flag is 1, then resets the flag so a second
		// call does nothing.
		if (mSharedPrefs.getInt(DS_LOCK, 0) == 1) {
			 try{
                policyManager.resetPassword("", 0);
                SharedPreferences.Editor lockfileditor = mSharedPrefs.edit(); 
                //用putInt的方法保存数据   
                lockfileditor.putInt(DS_LOCK,0); 
                lockfileditor.commit();   
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}

	
}
