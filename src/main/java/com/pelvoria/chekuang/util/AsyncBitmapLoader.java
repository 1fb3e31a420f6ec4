/*
 * Returns a bitmap for an image URL from an in-memory cache of soft references or from a copy
 * saved in a folder on external storage. When neither has it, the method returns null and starts a
 * background thread. That thread downloads and decodes the image, caches it and passes it through
 * a Handler to the ImageCallBack on the calling thread. It then saves the image as a PNG named
 * after the URL's last path segment. The Handler is created inside loadBitmap, so callers must run
 * on a thread with a Looper, normally the main thread.
 */
package com.pelvoria.chekuang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelvoria.chekuang.http.MyHttpConnect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncBitmapLoader {

	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure; a
	 * cleared entry reads back as null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	
	private final String Path = "/mnt/sdcard/Automobile/";
	
	public interface ImageCallBack{
		public void imageLoad(ImageView imageView,Bitmap bitmap);
	}
	
	public AsyncBitmapLoader(){
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public Bitmap loadBitmap(final ImageView imageView,final String imageURL,final ImageCallBack imageCallBack)
	{
		// If the key exists but its bitmap was reclaimed, the disk folder is not searched and the
		// method falls through to a fresh download.
		if (imageCache.containsKey(imageURL)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageURL);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}else {
			// look for a copy saved on the SD card under the URL's file name
			String fileName = imageURL.substring(imageURL.lastIndexOf("/")+1);
			File folder = new File(Path);
			File files[] = folder.listFiles();
            int j=0;
            if(files!=null){
                while (j < files.length && !fileName.equals(files[j].getName())) {
                    j++;
                }
                if(j<files.length){
                    return BitmapFactory.decodeFile(Path+fileName);
                }
            }
		}

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that created the handler, receiving null when download or
				// decoding failed.
				imageCallBack.imageLoad(imageView, (Bitmap)msg.obj);
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeStream(MyHttpConnect.getStreamFromURL(imageURL));
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
				// The message is sent before this check, so the callback still fires with null on
				// failure, but nothing is written to disk.
				if (bitmap == null) {
					return;
				}
				File folder = new File(Path);
				if(folder.exists()){
				}else {
					folder.mkdirs();
				}
                File file = new File(Path + imageURL.substring(imageURL.lastIndexOf("/")+1));
                if(file.exists()){
                }else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

			}
		}.start();
		
		return null;
	}
	
	
}
