/*
 * Runs the native license check when the service starts and shows a toast for the returned code.
 * Bound clients get an ActivateBinder that re-runs the check, either with a caller-supplied id
 * (login) or with no path (control). login also copies the network time into the "RECOG_TIME"
 * preferences when it is newer than the stored one. When the service is destroyed, it pushes the
 * value from Util.getRecogTime to the network and then calls IceAutoRelease.
 */
package com.ice.iceplate;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ice.util_jar.Util;

public class ActivateService extends Service{  
	/**
	 * Returned from onBind, so every bound client calls these methods on this one service
	 * instance.
	 */
	public class ActivateBinder extends Binder{
		
		/**
		 * Passes id as the path argument of the ReconService wrapper, which fills tfcode with the
		 * TF-card attempt's result and a marker (0 or 8192); the auth result is returned unchanged
		 * whatever the time sync does.
		 */
		public int login(String id){
			int tfcode[] = new int[2];
            int result = ReconService.IceVlprAuth(id, getApplicationContext(), tfcode);
            Log.i("TAG", "Activate tfcode = " + tfcode[0] + "," + tfcode[1]);
			// 网络时间比本地记录的时间新时，更新本地记录
			int timeFormNet=Util.getTimeFormNet();
			SharedPreferences sharedPre=getApplicationContext().getSharedPreferences("RECOG_TIME", 0);
			int timeCurDev=sharedPre.getInt("time", 0);
			// Only ever raises the stored time. For example, stored 100 and network 150 writes
			// 150, while network 90 leaves 100; with nothing stored the default 0 lets any
			// positive network time through.
			if(timeCurDev<timeFormNet){
				sharedPre=getApplicationContext().getSharedPreferences("RECOG_TIME", 0);
	            SharedPreferences.Editor editor=sharedPre.edit();
	            editor.putInt("time", timeFormNet);
	            editor.commit();
			}
			return result;
		}
		/**
		 * Re-runs the same null-path check as onCreate and writes the outcome into the service's
		 * result field as well as returning it.
		 */
		public int control(){
			int tfcode[] = new int[2];
			result = ReconService.IceVlprAuth(null, getApplicationContext(),tfcode);
			Log.i("TAG", "Activate_control tfcode = " + tfcode[0] + "," + tfcode[1]);
			
			return result;
		}
	}  
	public ActivateBinder myBinder=new ActivateBinder();  
	
	/**
	 * Latest auth code, set in onCreate and overwritten by each control call.
	 */
	private int result; 
  
    @Override  
    public void onCreate() {  
        super.onCreate();
        
        int tfcode[] = new int[2];
        // onCreate runs before onBind, so this check and its toast happen once per service start,
        // before any client can call the binder.
        result = ReconService.IceVlprAuth(null, getApplicationContext(), tfcode);
        Log.i("TAG", "Activate_oncreate tfcode = " + tfcode[0] + "," + tfcode[1]);
        // 0 means activated; each listed code has its own message, and any other value falls
        // through to the generic message that includes the numeric code.
        if (result == 0){
            Toast.makeText(ActivateService.this, "程序已激活！", Toast.LENGTH_SHORT).show();
        }else if (result == 0x701){
            Toast.makeText(ActivateService.this, "授权码已过期", Toast.LENGTH_SHORT).show();
        }else if (result == 0x114){
            Toast.makeText(ActivateService.this, "没有找到相应的本地授权许可数据文件，请检查程序是否激活", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2000){
            Toast.makeText(ActivateService.this, "TF卡授权,没有检查到TF卡路径,请检查TF卡是否插入!", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2001){
            Toast.makeText(ActivateService.this, "读取TF卡信息失败,请检查TF卡是否插入或者未插入!", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2002){
            Toast.makeText(ActivateService.this, "TF卡信息错误", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2003){
            Toast.makeText(ActivateService.this, "读取授权文件失败,检查授权文件是否存在或者完好", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2004){
            Toast.makeText(ActivateService.this, "授权文件为非法文件", Toast.LENGTH_SHORT).show();
        }else if (result == 0x2005){
            Toast.makeText(ActivateService.this, "参数为无效参数", Toast.LENGTH_SHORT).show();
        }else if (result == 0x7546){
            Toast.makeText(ActivateService.this, "未检测到本地文件,请确认程序是否激活", Toast.LENGTH_SHORT).show();
        }else if (result == 0x7547){
            Toast.makeText(ActivateService.this, "读取授权文件失败,请确认授权文件是否完好", Toast.LENGTH_SHORT).show();
        }else if (result == 0x7549){
            Toast.makeText(ActivateService.this, "该软件未被授权", Toast.LENGTH_SHORT).show();
        }else if (result == 0x754a){
            Toast.makeText(ActivateService.this, "该终端未被注册", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ActivateService.this, "e.getErrorCode = " + result + "程序未激活，请激活程序！", Toast.LENGTH_SHORT).show();
        }
    }  
  
    @Override  
    public IBinder onBind(Intent intent) {  
        return myBinder;  
    } 
    @Override
	public void onDestroy() {
		super.onDestroy();
		// 将识别时间推送到网络
		int time = Util.getRecogTime(getApplicationContext());
		Util.setTimeToNet(time);
		ReconService.IceAutoRelease();
	}  
}
