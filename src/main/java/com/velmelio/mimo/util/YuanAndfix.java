/*
 * Applies AndFix hot patches. It loads the patches already stored for the running app version,
 * then downloads a patch file on a background thread into the app's private "patch" directory. If
 * that file exists afterwards, it adds the patch and reports the outcome with a toast posted to
 * the main thread.
 */
package com.velmelio.mimo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.File;

/**
 * 热修复，AndFix
 */
public class YuanAndfix {

	//patch补丁文件
	public static final String apatch_path = "out.apatch";
	
	public static void inject(final Context context)
	{	
		final PatchManager patchManager = new PatchManager(context);
		String appversion = "";
		try {
			appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init must precede loadPatch and is keyed by the app's version name.
		patchManager.init(appversion);
		patchManager.loadPatch();
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				//下载补丁文件
				HttpDownload httpDown=new HttpDownload();
				// Downloads to the same directory and file name that the existence check below
				// looks at; a file left there by an earlier run also passes that check.
				httpDown.downFile("https://patch.example/app/", 
						context.getDir("patch", Context.MODE_PRIVATE).getAbsolutePath()+"/",
						apatch_path);
				try {
					//补丁路径
					String  path = context.getDir("patch", Context.MODE_PRIVATE).getAbsolutePath()
							+ "/"
							+ apatch_path;

					File f = new File(path);
					if(f.exists()){			
						patchManager.addPatch(path);
						showToast(context, "打补丁完成");
					}else{			
						showToast(context, "失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Toast只能在主线程显示
	private static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
