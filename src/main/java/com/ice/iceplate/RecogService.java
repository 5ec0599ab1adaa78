/*
 * Hosts the plate-recognition engine as a bound service: onCreate copies the model file to storage
 * on first run, runs the license check, then creates and initialises a native engine whose handle
 * lives in creatPoint. Clients call doRecog through MyBinder with a camera frame and region
 * settings. The frame is rotated to match the vehicle's heading, handed to IceVlprProcess, and the
 * best plate is flattened into a 14-slot string array. onDestroy releases the license and then the
 * engine handle. savePicture and pictureName are static helpers for writing timestamped JPEGs
 * under PATH.
 */
package com.ice.iceplate;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.ice.entity.IceRects;
import com.ice.entity.IceVlprInitParas;
import com.ice.entity.IceVlprOutputs;
import com.ice.entity.IceVlprProcParas;
import com.ice.entity.IceVlprRults;
import com.ice.entity.IceYUV422pImages;
import com.ice.entity.PlateRecognitionParameter;
import com.ice.util_jar.OperateFile;
import com.ice.util_jar.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecogService extends Service{
	
	/**
	 * getInitPlateIDSDK reports the status computed in onCreate, and doRecogDetail delegates
	 * straight to doRecog on the service's shared engine.
	 */
	public class MyBinder extends Binder{  
        
    
        public int getInitPlateIDSDK(){  
            return iInitPlateIDSDK;  
        }  
        
        public String[] doRecogDetail(PlateRecognitionParameter data){
        	return doRecog(data);
        }
    } 
	/**
	 * Directory for savePicture output, evaluated once when the class loads.
	 */
	private static final String PATH =Environment.getExternalStorageDirectory().toString() + "/DCIM/PlatePic/";// 前缀
	/**
	 * Native engine handle from IceVlprCreat; 0 means none was obtained. It is passed to every
	 * later engine call and freed in onDestroy.
	 */
	private long creatPoint = 0;
	
	private IceVlprInitParas initPara;
	private IceVlprProcParas procPara;
	private IceVlprOutputs output = new IceVlprOutputs();
	public MyBinder myBinder=new MyBinder(); 
	/**
	 * -1 until onCreate runs; afterwards 0 on success, an auth code, or one of the -1000x values
	 * set here or in initVLPR.
	 */
	private int iInitPlateIDSDK = -1;
	private IceYUV422pImages imageData;
	private IceRects stRecRect;
	
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The model file is copied only when Util.isFirst returns 1, so later starts reuse the
		// copy already on storage.
		if (Util.isFirst(this) == 1) 
        {           
    		try {  
    			OperateFile.copyFileToSD(this, "icevlprmodel_cn.bin", "icevlprmodel_cn.bin"); 
    		} catch (IOException e) {  
    			e.printStackTrace();  
    			iInitPlateIDSDK = -10004;  			
    		} 
        } 
		int tfcode[] = new int[2];
        // The auth code is kept only if initVLPR returns something other than 0 or 1: for example,
        // init 1 gives status 0 and init 0 gives -10003 regardless of auth.
        iInitPlateIDSDK = ReconService.IceVlprAuth(null, getApplicationContext(), tfcode);
        Log.i("TAG", "Recog tfcode = " + tfcode[0] + "," + tfcode[1]);
        Log.i("TAG", "onCreate" + " iInitPlateIDSDK = " + iInitPlateIDSDK);
        int init = initVLPR();
        if (init == 0) {
        	iInitPlateIDSDK = -10003;
        }else if(init == 1){
        	iInitPlateIDSDK = 0;  
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ReconService.IceAutoRelease();
    	// Auto-release runs before the engine handle is freed.
    	ReconService.IceVlprRelease(creatPoint);
	}
	/*****方法区*****/	  

	private int initVLPR(){
		initPara = new IceVlprInitParas();
    	initPara.setS32PlateConfidThrld(10);
    	long temp = ReconService.IceVlprCreat();
    	if(temp == 0){
    		iInitPlateIDSDK = -10002;
    	}else{
    		creatPoint = temp;
    	}
        Log.i("TAG", "init" + " iInitPlateIDSDK = " + iInitPlateIDSDK);
    	int init = ReconService.IceVlprInit(creatPoint, initPara);
    	
        Log.i("TAG", "init = " + init);
        byte[] temp2 = ReconService.IceVlprGetVersion(creatPoint);
        // The version bytes are decoded with the platform default charset and used only for
        // logging.
        String ver=new String(temp2);
		Log.i("TAG", "vlpr_version = " + ver);
    	return init;
	}
	
	/**
	 * Reads the frame size and orientation from data. It builds fresh image, processing and
	 * rectangle objects on each call while reusing the one engine handle, and returns the array
	 * described below.
	 */
	public  String[] doRecog(PlateRecognitionParameter data) {
		byte[] picByte = data.picByte;
		int picWidth = data.width;
		int picHeight = data.height;
		int north = data.plateIDCfg.bRotate;//车头的朝向0:正常,1:向东,2:向下,3:向西
		Log.i("wu", "n = "+ north);
		//识别区域位置信息：左，右，上，下
		int roiLeft = data.plateIDCfg.left;
		int roiRight = data.plateIDCfg.right;
		int roiTop = data.plateIDCfg.top;
		int roiBottom = data.plateIDCfg.bottom;
		Log.i("size", "识别区域左边位置:" + data.plateIDCfg.left);
		Log.i("size", "识别区域右边位置:" + data.plateIDCfg.right);
		Log.i("size", "识别区域上边位置:" + data.plateIDCfg.top);
		Log.i("size", "识别区域下边位置:" + data.plateIDCfg.bottom);
		
    	// Slots 0-9 are the plate text, colour name, colour code, type, confidence, rect
    	// left/top/right/bottom and vehicle colour name; 10-13 are never filled. Every slot stays
    	// "" when processing fails or finds no plate.
    	String[] result = new String[14];
    	for (int i = 0; i <= 13; i++){
    		result[i] = "";
    	}
		//车辆参数
		imageData = new IceYUV422pImages();
		//车牌处理参数
    	procPara = new IceVlprProcParas();
    	// 创建车牌识别矩形结构体
    	stRecRect = new IceRects();
    	// Plates are searched between 60 and 300 pixels wide, inside the region of interest taken
    	// from plateIDCfg.
    	procPara.setS32MaxPlateWidth(300);
    	procPara.setS32MinPlateWidth(60);
    	stRecRect.setS16Left(roiLeft);
    	stRecRect.setS16Right(roiRight);
    	stRecRect.setS16Top(roiTop);
    	stRecRect.setS16Bottom(roiBottom);
    	procPara.setStRecRect(stRecRect);
    	
    	byte[] temp = null;
    	// For 90 and 270 degree turns, the width and height given to the engine are swapped. For
    	// example, a 640x480 frame with north 1 is processed as 480 wide and 640 high; for 180
    	// degrees and the default case they stay as given.
    	if (north == 1){//车头朝东
			if (picByte != null){
				temp = yuv420spRotate90(picByte, picWidth, picHeight);// 处理之后的图
				imageData.setS32Height(data.width);
				imageData.setS32Width(data.height);
			}
		}else if (north == 2){// 车头朝下
			temp = YUV420spRotate180(picByte, picWidth, picHeight);
			imageData.setS32Height(data.height);
			imageData.setS32Width(data.width);
		}else if (north == 3){// 车头朝西
			temp = YUV420spRotate270(picByte, picWidth, picHeight);
			imageData.setS32Height(data.width);// 处理用的宽和屏幕的宽交换一下
			imageData.setS32Width(data.height);
		}else{// 车头朝上
			temp = data.picByte;
			imageData.setS32Height(data.height);
			imageData.setS32Width(data.width);
		}

        // The whole rotated buffer goes into the Y field: luma followed by the interleaved chroma
        // plane.
        imageData.setPu8YData(temp);
        System.out.println(data.picByte.toString());   
        Log.i("size", "处理图像宽度:" + imageData.getS32Width());
        Log.i("size", "处理图像高度:" + imageData.getS32Height());
        int Process = ReconService.IceVlprProcess(creatPoint, imageData, procPara);
        // Only a return of 1 reads results; any other value leaves the array blank.
        if (Process == 1){
        	IceVlprRults rlts = ReconService.IceVlprGetResult(creatPoint);

        	int numOutput = rlts.getS32NumOutput();
            if (numOutput > 0){
            	// The recognition time is recorded only when at least one plate was found.
            	Util.setRecogTime(this.getApplicationContext());
            	if (numOutput == 1){
                    output = rlts.getAstOutput()[0];
            		result[0] = output.getAs8PlateNum();
            		int plateColor = output.getePlateColor();
            		result[1] = plateColor2String(plateColor);
            		result[2] = "" + plateColor;
            		result[3] = "" + output.getePlateType();
            		result[4] = "" + output.getFlConfidence();  
            		result[5] = "" + output.getStPlateRect().getS16Left();  
            		result[6] = "" + output.getStPlateRect().getS16Top();  
            		result[7] = "" + output.getStPlateRect().getS16Right();  
            		result[8] = "" + output.getStPlateRect().getS16Bottom();   
            		result[9] = vehicleColor2String(output.geteVehicleColor());            		
            	}else{
            		// 多个结果时取置信度最高的一个
            		float tempConfidence = 0;
            		int pos = 0;
            		for (int i = 0; i <= numOutput - 1; i++){
            		   output = rlts.getAstOutput()[i];

            		   if (tempConfidence < output.getFlConfidence()){
            			   tempConfidence = output.getFlConfidence();
            			   pos = i;
            		   }
            		}
            		output = rlts.getAstOutput()[pos];
            		result[0] = output.getAs8PlateNum();
            		int plateColor = output.getePlateColor();
            		result[1] = plateColor2String(plateColor);
            		result[2] = "" + plateColor;
            		result[3] = "" + output.getePlateType();
            		result[4] = "" + output.getFlConfidence();  
            		result[5] = "" + output.getStPlateRect().getS16Left();  
            		result[6] = "" + output.getStPlateRect().getS16Top();  
            		result[7] = "" + output.getStPlateRect().getS16Right();  
            		result[8] = "" + output.getStPlateRect().getS16Bottom();  
            		result[9] = vehicleColor2String(output.geteVehicleColor());
            	}
            }
        }
		return result;
	}
	
	@SuppressLint("SimpleDateFormat") 
	private Date string2date(String str){
		Date date = null;
		str += " 23:59:59";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {  
		    date = sf.parse(str);  
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return date;
	}
	
	
	/**
	 * Rotates a semi-planar YUV 4:2:0 frame 90 degrees clockwise. Each source column, read bottom
	 * to top, becomes an output row. Chroma pairs move the same way over the half-height chroma
	 * rows, keeping each pair's byte order. The input must hold width*height*3/2 bytes with an
	 * even width. For example, a 4x2 luma starts out data[4], data[0], data[5], data[1].
	 */
	private static byte[] yuv420spRotate90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // 旋转Y
        int k = 0;
        for (int i = 0; i < imageWidth; i++) {
            for (int j = imageHeight - 1; j >= 0; j--) {
                yuv[k] = data[j * imageWidth + i];
                k++;
            }
        }
        // 旋转U和V
        int wh = imageWidth * imageHeight;
        for (int i = 0; i < imageWidth; i += 2) {
            for (int j = imageHeight / 2 - 1; j >= 0; j--) {
                yuv[k] = data[wh + j * imageWidth + i];
                k++;
                yuv[k] = data[wh + j * imageWidth + i + 1];
                k++;
            }
        }
        return yuv;
	}
	
	/**
	 * Rotates 180 degrees by reading luma back to front. Chroma rows are walked from last to first
	 * with pairs taken right to left, but the two bytes of each pair keep their order, so the U/V
	 * interleave is not swapped. With an even width, j visits W-1, W-3, ..., 1, covering every
	 * pair.
	 */
	private static byte[] YUV420spRotate180(byte[] data, int imageWidth, int imageHeight) {

		int nWidth = 0, nHeight = 0;
		int wh = 0;
		int uvHeight = 0;

		nWidth = imageWidth;
		nHeight = imageHeight;
		wh = imageWidth * imageHeight;
		uvHeight = imageHeight >> 1; // uvHeight = height / 2
		
		byte[] yuv = new byte[nWidth * nHeight * 3 / 2];
		// 旋转Y
		int k = 0;
		for (int j = nHeight-1; j >= 0; j--) {
		    for (int i = nWidth-1; i >= 0; i--) {
		        yuv[k] = data[j * nWidth + i];
		        k++;
		    }
		}

		// 旋转U和V
		for (int i = uvHeight-1; i >= 0; i--) {
			for (int j = nWidth- 1; j > 0; j-=2) {
				yuv[k] = data[wh + i * nWidth + j - 1];
				k++;
				yuv[k] = data[wh + i * nWidth + j];
				k++;
			}
		}
		return yuv;
	}
	
	/**
	 * Rotates 270 degrees (counter-clockwise). Source columns are taken from right to left and
	 * read top to bottom to form each output row. Chroma pair columns are visited as (x-1, x) from
	 * the right edge, keeping the same interleave order.
	 */
	private static byte[] YUV420spRotate270(byte[] nv21_data, int imageWidth, int imageHeight) {  
         byte[] nv21_rotated = new byte[imageWidth * imageHeight * 3 / 2];  
         // Rotate the Y luma  
         int i = 0;  
         for (int x = imageWidth - 1; x >= 0; x--) {  
             for (int y = 0; y < imageHeight; y++) {  
                  nv21_rotated[i] = nv21_data[y * imageWidth + x];  
                  i++;  
             }  
         }  
         // Rotate the U and V color components   
         int wh = imageWidth * imageHeight;  
         int uvHeight = imageHeight >> 1;  
         for (int x = imageWidth - 1; x > 0; x -= 2) {  
             for (int y = 0; y < uvHeight; y++) {  
                  nv21_rotated[i] = nv21_data[wh + y * imageWidth + x - 1];  
                  i++;  
                  nv21_rotated[i] = nv21_data[wh + y * imageWidth + x];  
                  i++;  
             }  
        }  
         return nv21_rotated;  
	}
	
	
	/**
	 * The file is named PATH + "plateID_" + timestamp + sign + ".jpg". Any file with that name is
	 * deleted first, so a repeat within the same second replaces it. The bitmap is written as a
	 * quality-100 JPEG. Errors are only printed, and the name is returned even if nothing was
	 * written.
	 */
	public static String savePicture(Bitmap bitmap, String sign) {
	   	String name = PATH + "plateID_" + pictureName() + sign + ".jpg";
	    	
		File file = new File(PATH);
		if (!file.exists()) {
		   	file.mkdirs();
		}
	           
		file = new File(name);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			}
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
		return name;
	}

	/**
	 * Builds a local-time stamp as year, month, day, "_", hour, minute, second, zero-padding each
	 * field below 10. For example, month 3 becomes "03" and hour 7 becomes "07". Time.month is
	 * zero-based, hence the +1.
	 */
	public static String pictureName() {
	    String name = "";
	    final Time t = new Time();
		t.setToNow();    
		int year = t.year;
		int month = t.month + 1;
		int monthDay = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		int second = t.second;
	        
		if (month < 10) {
			name += String.valueOf(year) + "0" + String.valueOf(month);
		}else {
			name += String.valueOf(year) + String.valueOf(month);
		}
	        
		if (monthDay < 10) {
			name += "0" + String.valueOf(monthDay + "_");
		}else {
			name += String.valueOf(monthDay + "_");
		}
	        
		if (hour < 10) {
			name += "0" + String.valueOf(hour);
		}else {
			name += String.valueOf(hour);
		}
	        
		if (minute < 10) {
			name += "0" + String.valueOf(minute);
		}else {
			name += String.valueOf(minute);
		}
	        
        if (second < 10) {
        	name += "0" + String.valueOf(second);
        }else {
        	name += String.valueOf(second);
        }
		return name;
	}

	/**
	 * Maps codes 0-7 to colour-combination labels; any other code yields null, which then ends up
	 * in result slot 1.
	 */
	private String plateColor2String(int plateColor){
		String retPlateColor = null;
		if (plateColor == 0){
			retPlateColor = "未知";
		}else if (plateColor == 1){
			retPlateColor = "蓝底白字";
		}else if (plateColor == 2){
			retPlateColor = "黄底黑字";
		}else if (plateColor == 3){
			retPlateColor = "白底黑字";
		}else if (plateColor == 4){
			retPlateColor = "黑底白字";
		}else if (plateColor == 5){
			retPlateColor = "绿底白字";
		}else if (plateColor == 6){
			retPlateColor = "绿底黑字";
		}else if (plateColor == 7){
			retPlateColor = "黄绿底黑字";
		}
		return retPlateColor;
	}
	

	/**
	 * Maps codes 0-10 to colour names; any other code yields null in result slot 9.
	 */
	private String vehicleColor2String(int vehicleColor){
		String retVehicleColor = null;
		if (vehicleColor == 0){
			retVehicleColor = "未知";
		}else if (vehicleColor == 1){
			retVehicleColor = "红色";
		}else if (vehicleColor == 2){
			retVehicleColor = "绿色";
		}else if (vehicleColor == 3){
			retVehicleColor = "蓝色";
		}else if (vehicleColor == 4){
			retVehicleColor = "黄色";
		}else if (vehicleColor == 5){
			retVehicleColor = "白色";
		}else if (vehicleColor == 6){
			retVehicleColor = "灰色";
		}else if (vehicleColor == 7){
			retVehicleColor = "黑色";
		}else if (vehicleColor == 8){
			retVehicleColor = "紫色";
		}else if (vehicleColor == 9){
			retVehicleColor = "棕色";
		}else if (vehicleColor == 10){
			retVehicleColor = "粉色";
		}
		return retVehicleColor;
	}	
}
