/*
 * Exposes static entry points that forward start-up and exit to DynamicSdk, turn incoming push
 * bundles into KpshMsg objects, and call methods on a reflectively obtained utility class from
 * CreateSdkDex. setTopApp works on a background thread: it sets the shared mHasInited flag through
 * copyAllJarAndCheckVersion, then gathers values from getP04, getPmc and isFirstIn and sends them
 * as extras on a service intent aimed at another package. Channel and serial values are looked up
 * in fallback order: an asset XML before an entry inside the app's own APK, and an asset JSON file
 * before manifest meta-data. Most methods catch exceptions and return a default value rather than
 * throw.
 */
package com.zensafen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;

import com.dynamic.load.lib.DynamicSdk;
import com.dynamic.load.lib.utils.BridgeLibLU;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class KpshSdk {

	/**
	 * 主dex初始化share引导sdk
	 * 
	 */
	public static void initSdk(Context context) {
		DynamicSdk.getInstance(context).initSeparation();
	}
	
	/**
	 * 通知share App退出，该函数请在app的最后一个页面的onPause方法里 或者其他的退出接口中调用
	 * @param context
	 */
	public static void AppExitNotifyKpsh(Context context){
		DynamicSdk.getInstance(context).exitSeparationSdk();
	}
	
	/**
	 * Parses the "msg" string extra as JSON and reads only the first element of its "Msg" array;
	 * each field is set only when its key is present. Null is returned when parsing fails before
	 * the KpshMsg exists, e.g. a missing "msg", a non-object top value, or an empty array, where
	 * opt(0) is null and has() throws. A later failure, such as "Mid":"abc", still returns the
	 * partly filled msg.
	 */
	public static KpshMsg stringToKpshMsg(Bundle data) {
        KpshMsg msg = null;
        try {
            String msgStr = data.getString("msg");
            BridgeLibLU.logd("msgStr = " + msgStr);
            JSONTokener jsonParser = new JSONTokener(msgStr);
            JSONObject kpshJson = (JSONObject) jsonParser.nextValue();
            JSONArray jsonObjs = kpshJson.getJSONArray("Msg");
            JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
            msg = new KpshMsg();
            if (jsonObj.has("Mid")) {
                msg.setMsgId(jsonObj.getInt("Mid"));
            }
            if (jsonObj.has("Mti")) {
                msg.setMsgTitle(jsonObj.getString("Mti"));
            }
            if (jsonObj.has("Mb")) {
                msg.setMsgBody(jsonObj.getString("Mb"));
            }
            if (jsonObj.has("S1")) {
                msg.setAllowClear(jsonObj.getInt("S1"));
            }
            if (jsonObj.has("S2")) {
                msg.setAllowRing(jsonObj.getInt("S2"));
            }
            if (jsonObj.has("S3")) {
                msg.setAllowVibrate(jsonObj.getInt("S3"));
            }
        } catch (Exception e) {
        	BridgeLibLU.exception(e);
        }
        return msg;
    }
	
	/**
	 * Finds msgOperationCallback by name and parameter types on the class that CreateSdkDex
	 * supplies and invokes it on its instance; setAccessible allows a non-public method. If the
	 * method is absent or the call throws, the error is logged and ignored.
	 */
	public static void msgOperationCallback(Context context, int msgId, String operation) {
		try {
			Method method = CreateSdkDex.getInstance(context)
					.getUtilsClass()
					.getDeclaredMethod("msgOperationCallback",
							Context.class, int.class, String.class);
			method.setAccessible(true);
			method.invoke(CreateSdkDex.getInstance(context).getUtilsInstance(),
					context, msgId, operation);
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		}
	}
	
	/**
	 * Read-only storage reports MEDIA_MOUNTED_READ_ONLY, so it yields false here.
	 */
	public static boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Uses the same reflective lookup as msgOperationCallback; false is returned whenever the
	 * lookup or call fails.
	 */
	public static boolean setAppKpshTag(Context context, String appTag) {
		boolean returnBool = false;
		try {
			Method method = CreateSdkDex.getInstance(context)
					.getUtilsClass()
					.getDeclaredMethod("setAppKpshTag",
							Context.class, String.class);
			method.setAccessible(true);
			// A null return from the invoked method fails to unbox and is logged, leaving false
			// as the result.
			returnBool = (Boolean) method.invoke(CreateSdkDex.getInstance(context).getUtilsInstance(),
					context, appTag);
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		}
		return returnBool;
	}
	
	/**
	 * Returns at once for a null context or when enableNetwork is false; otherwise the work runs
	 * on a new thread, so the caller is not blocked by the APK scan, asset reads or the
	 * synchronous preference commit.
	 */
	public static void setTopApp(final Context context,
	        final String packageName,
	        final int isBuildIn,
	        final String title
	        ) {
	    if (context == null) {
            return;
        }
	    if (!enableNetwork()) {
            BridgeLibLU.logd("initSdk= enableNetwork is false ");
            return;
        }
	    
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						copyAllJarAndCheckVersion(context);
						BridgeLibLU.logv("setTopApp() mHasInited = " + mHasInited);
						if (mHasInited) {
							Intent intent = new Intent("com.zensafen.sdk.action.KpshService");
							intent.setPackage("com.android.donutbase01");
							intent.putExtra("START_SERVICE_ACTION", "com.cooee.action.getTopAppPackage");
							intent.putExtra("appPkgName", packageName);
							intent.putExtra("appBuildIn", isBuildIn);
							intent.putExtra("appTitle", title);
							intent.putExtra("KPSH_PACKAGENAME", context.getPackageName());
							intent.putExtra("KPSH_P04", getP04(context));
							intent.putExtra("KPSH_PMC", getPmc(context));
							// isFirstIn bumps a stored counter each time, so true is sent only on
							// the first call in the app's installed lifetime.
							intent.putExtra("KPSH_FIRST_IN", isFirstIn(context));
							// A failure to start the service, for example when the target package
							// is absent, is caught and logged by the handler below.
							context.startService(intent);
							BridgeLibLU.logv("setTopApp() intent = " + intent);
						}
					} catch (Exception e) {
					    BridgeLibLU.exception(e);
					}
				}
			}.start();
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		}
	}

	/**
	 * Set by copyAllJarAndCheckVersion and never reset, so once the first setTopApp thread runs it
	 * stays true for the life of the process.
	 */
	private static boolean mHasInited = false;
	private static void copyAllJarAndCheckVersion(Context context){
		try{
			if(!mHasInited){
				mHasInited = true;
			}
			
		}catch(Exception e){

		}
	}
	
	/**
	 * A null or empty name returns false without a query; GET_UNINSTALLED_PACKAGES also matches
	 * apps removed with their data kept, so true does not prove the app is currently installed.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			BridgeLibLU.logv(" checkApkExist() separate info = " + info);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			BridgeLibLU.logv(" checkApkExist() separate exception ");
			return false;
		}
	}
	
	/**
	 * Prefers getKuwaPmc; otherwise it scans the app's own APK as a zip for an entry named
	 * mmiap.xml, matched case-insensitively. The text of the last "channel" element wins, since
	 * each match overwrites retStr, and the scan stops after that entry. Null is returned if
	 * neither source gives a value.
	 */
	public static String getPmc(Context context) {
		String retStr = null;
		ZipInputStream apkZipInput = null;
		try {
			retStr = getKuwaPmc(context);
			if (retStr != null) {
				return retStr;
			}
			apkZipInput = new ZipInputStream(new FileInputStream(context.getPackageCodePath()));
			ZipEntry currentZipEntry = null;
			while ((currentZipEntry = apkZipInput.getNextEntry()) != null) {
				String currentEntryName = currentZipEntry.getName();
				if (currentZipEntry.isDirectory() || !currentEntryName.equalsIgnoreCase("mmiap.xml")) {
					continue;
				} else {
					BridgeLibLU.logd(currentEntryName + "is a normal file");
					XmlPullParser xmlPull = Xml.newPullParser();
		            // The parser reads straight from the zip stream, which ends at the end of the
		            // current entry.
		            xmlPull.setInput(apkZipInput, "UTF-8");
		            int eventCode = xmlPull.getEventType();
		            while (eventCode != XmlPullParser.END_DOCUMENT) {
		                switch (eventCode) {
		                    case XmlPullParser.START_TAG:
		                        String name = xmlPull.getName();
		                        if (name.equalsIgnoreCase("channel")) {
		                        	// nextText leaves the parser on the END_TAG, and the next()
		                        	// call below moves past it.
		                        	retStr = xmlPull.nextText();
		                        }
		                        break;
		                }

		                eventCode = xmlPull.next();
		            }
		            break;
				}
			}
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		} finally {
			if (apkZipInput != null) {
				try {
					apkZipInput.close();
				} catch (Exception e) {
					BridgeLibLU.exception(e);
				}
			}
		}
		return retStr;
	}
	
	/**
	 * A missing wawa_config.xml makes open throw, so null is returned after logging. The text of
	 * the last string element named game_SP1 wins.
	 */
	public static String getKuwaPmc(Context context) {
		String retStr = null;
		InputStream configInput = null;
		try {
			configInput = context.getAssets().open("wawa_config.xml");
			if (configInput != null) {
				XmlPullParser xmlPull = Xml.newPullParser();
	            xmlPull.setInput(configInput, "UTF-8");
				int eventCode = xmlPull.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPull.getName();
						if (elementName.equalsIgnoreCase("string")) {
							String name = xmlPull.getAttributeValue(null, "name");
							// A string element without a name attribute gives a null name and
							// throws here, ending the parse with whatever was already found.
							if (name.equalsIgnoreCase("game_SP1")) {
								retStr = xmlPull.nextText();
							}
						}
						break;
					}
					eventCode = xmlPull.next();
				}
			}
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		} finally {
			if (configInput != null) {
				try {
					configInput.close();
				} catch (Exception e) {
					BridgeLibLU.exception(e);
				}
			}
		}
		return retStr;
	}
	
	/**
	 * Returns true only when the stored count is 0, and increments it on every call: the first
	 * call reads 0, returns true and stores 1; the second reads 1, returns false and stores 2.
	 */
	private static boolean isFirstIn(Context context) {
		int count = 0;
        boolean isFirstIn = false;
		SharedPreferences preferences = context.getSharedPreferences("count", Context.MODE_PRIVATE);
        BridgeLibLU.logd("isFirstIn= preferences = " + preferences);
		if(preferences == null) return false;
		
		count = preferences.getInt("count", 0);
        BridgeLibLU.logd("isFirstIn= count = " + count);
        if (count == 0) {
            isFirstIn = true;
        }
        
		SharedPreferences.Editor editor = preferences.edit();
		count++;
		editor.putInt("count", count);

		// commit writes synchronously, which is why the caller runs this off the calling thread.
		editor.commit();
		BridgeLibLU.logd("isFirstIn= " + isFirstIn);
		return isFirstIn;
	}
	
	/**
	 * getP04FromConfig returns "" rather than null on any failure, so equals can be called
	 * directly; only an empty result falls back to the manifest.
	 */
	public static String getP04(Context context){
		String p04 = getP04FromConfig(context);
		if (p04.equals("")) {
			p04 = getP04FromManifest(context);
		}
		return p04;
	}

	public static String getP04FromConfig(Context context) {
		String p04 = "";
		InputStream is = null;
		try {
			is = context.getAssets().open("config.ini");
			// Lines are joined without separators, so config.ini must be JSON whose tokens do not
			// rely on line breaks; the value comes from config.serialno.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
			JSONObject json = new JSONObject(sb.toString());
	        JSONObject jo = json.getJSONObject("config");
	        p04 = jo.getString("serialno");
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		BridgeLibLU.logd("p04 = " + p04);
		return p04;
	}

	public static String getP04FromManifest(Context context) {
		String str = "";
		if (null == context) {
			return str;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null == ai) {
				return str;
			}
			// metaData is null when the app declares no meta-data; the resulting exception is
			// caught and "" is returned.
			String value = ai.metaData.getString("facKeyByCooee");
			if (null == value) {
				return str;
			} else {
				return value;
			}
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * Reflectively calls a static enableDisclaimer method on a class that may not exist in the
	 * host app; any Throwable, such as ClassNotFoundException, yields true, so network use is
	 * allowed by default. The receiver passed to invoke is ignored for a static method.
	 */
	public static boolean enableNetwork(){
        try{
        	Class<?> disclaimerClass = Class.forName("com.iLoong.launcher.desktop.Disclaimer");
        	Method enableDisclaimerMethod = disclaimerClass.getMethod("enableDisclaimer");
        	return (Boolean) enableDisclaimerMethod.invoke(disclaimerClass);
        }catch(Throwable e){
        	return true;
        }
    }
}
