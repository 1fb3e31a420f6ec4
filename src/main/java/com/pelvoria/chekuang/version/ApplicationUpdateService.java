/*
 * Downloads an updated APK in the background and then hands it to the system installer.
 * onStartCommand obtains a target file and submits a DownloadAppThread to the shared ThreadPoolDo
 * pool. That thread reads the URL stored in UserInfo, which VersionUtil.checkVersion sets
 * beforehand. It streams the body to the file, reporting progress to UserInfo's appDownloadUpdate
 * listener. It then posts DOWN_OK or DOWN_ERROR to downloadHandler. On DOWN_OK the handler opens
 * the installer, and on DOWN_ERROR it stops the service.
 */
package com.pelvoria.chekuang.version;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.util.LocalFile;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApplicationUpdateService extends Service {
    private final static String TAG = "ApplicationUpdateService";
    private RemoteViews contentView;
    private Notification notification;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    private int notification_id = 0;
    private final static int DOWN_OK = 1;
    private final static int DOWN_ERROR = 0;
    private final static int TIMEOUT = 10 * 1000;// 设置超时
    private final static String appName = "AutomobileInquiry";
    private File appFile;
    
    /**
     * Created as a field while the service is constructed on the main thread, so messages from the
     * pool thread are handled there.
     */
    private Handler downloadHandler = new Handler() {  
           @Override  
           public void handleMessage(Message msg) {  
               switch(msg.what){  
                   case DOWN_OK:                       
                       Uri uri = Uri.fromFile(appFile);
                       openfile(uri);
                       try {
    						if(updateIntent!=null){
    							stopService(updateIntent);
    						}
    					} catch (Exception e) {
    					}
                       break;  
                   case DOWN_ERROR:                       
                       // Failure ends the service without any user-visible message.
                       stopSelf();
                       break;  
                   default:  
                	   stopService(updateIntent);
                       break;  
               }  
           }  
    };  
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("come into update app");
		appFile = LocalFile.createFile(appName);
		// A null file skips the download, so no message reaches downloadHandler.
		if (appFile!=null) {
			System.out.println("Come into begin download");
			startDownload(appName, appFile);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void startDownload(String appName,File appFile){
		DownloadAppThread appThread = new DownloadAppThread(appName+".apk", appFile);
		ThreadPoolDo.getInstance().executeThread(appThread);
	}
	
	private class DownloadAppThread extends Thread{
		private String appName;
		private File appFile;
		/**
		 * One Message per thread; if the download returns 0 bytes nothing is sent and the service
		 * is left running.
		 */
		private final Message message = new Message();
		
		public DownloadAppThread(String appName,File appFile) {
			this.appName = appName;
			this.appFile = appFile;
		}
		
		@Override
		public void run() {
			String url = UserInfo.getInstance().getDownloadUrl();
			Log.i(TAG, "The down apk url:"+url);
			System.out.println("The down apk url:"+url);
			try {
	            long downloadSize = downloadUpdateFile(url,appFile.toString());
				if(downloadSize>0){
					message.what = DOWN_OK;
					downloadHandler.sendMessage(message); 
				}
			} catch (Exception e) {
				e.printStackTrace();  
	            //下载失败  
	            message.what = DOWN_ERROR;  
	            downloadHandler.sendMessage(message);  
			}			
		}
		
	}
	
	  /** 
     *下载文件 
     * @param downloadUrl 下载路径 
     * @param saveFileName 文件名 
     */  
    public long downloadUpdateFile(String downloadUrl, String saveFileName)throws Exception {  
        long totalSize = 0;  
        int updateTotalSize = 0;  
         int percent = 0;
        URL url = new URL(downloadUrl);  
        HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();  
        httpConnection.setConnectTimeout(TIMEOUT);  
        httpConnection.setReadTimeout(TIMEOUT);
         
        // A length of 0 makes the percent division throw ArithmeticException, which run() turns
        // into DOWN_ERROR; -1, meaning unknown, gives negative percentages, so only the first
        // report of 5 is made.
        updateTotalSize = httpConnection.getContentLength();  
        // Only 404 is rejected here; other error codes make getInputStream throw IOException,
        // which also reaches run()'s catch.
        if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {  
            throw new Exception("fail!");  
        }  
        InputStream is = httpConnection.getInputStream();   
        // false truncates any earlier content instead of appending to it.
        FileOutputStream fos = new FileOutputStream(saveFileName, false);  
        byte buffer[] = new byte[1024];    
        int readsize = 0;     
        while((readsize = is.read(buffer)) != -1){  
             fos.write(buffer, 0, readsize); 
            totalSize += readsize;  
             int downloadedPercent = (int) (totalSize*100/updateTotalSize);
            // report progress in steps of 5 percent
            if(percent==0||downloadedPercent-5 >= percent){
            	percent+=5;
            	System.out.println("The download percent:"+percent);
            	if(UserInfo.getInstance().getAppDownloadUpdate()!=null)
            		UserInfo.getInstance().getAppDownloadUpdate().update(percent);
            }   
            
        }  
        
        if(httpConnection != null) {  
            httpConnection.disconnect();  
        }  
        is.close();  
        fos.close();  
          
        return totalSize;  
    }
    
    /**
     * ACTION_VIEW with the APK MIME type opens the system package installer;
     * FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to launch into.
     */
    public void openfile(Uri uri){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
    }
   

}
