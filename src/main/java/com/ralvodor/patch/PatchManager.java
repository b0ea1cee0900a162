/*
 * Fetches hotfix patch info over HTTP, downloads the patch jar, saves it under the app's files
 * directory and loads it with PatchLoader, falling back to the last saved patch whenever a step
 * fails. init must run first: it stores the context and suffixes the preference keys with the
 * version code. The saved sort (versionKey) and jar path (pathSuccKey) in PrefsHelper are the
 * shared state: loadPatch reads them, addPatch writes them after a successful load, and a reply
 * with no patch clears them. The reflection methods at the end bind or unbind a $Patch object on a
 * target class's static $blinject field.
 */
package com.ralvodor.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpExecutor;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LoadPatchParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http请求，来下载补丁，加载dex包
 *
 **/

public class PatchManager {
	
	private final static String PATCH_DIR = "/teacherpc";
	private final static String PATCH_PREFIX = "blfix";
	
	/**
	 * Null until init runs; getPatchFilePath and the PatchLoader and CrashReporter calls all
	 * depend on it.
	 */
	private static Context context;
	/**
	 * One shared callback serves every patch request and tells the replies apart by requestId.
	 */
	private static PatchCallback callback = new PatchCallback();

	/**
	 * initVersionKeys appends the version code to each of these keys on every call.
	 */
	public static String versionKey = "APATCH_VERSION";
	public static String fixErrKey = "APATCH_FIXERR";
	public static String sortErrKey = "APATCH_SORTERR";
	public static String pathSuccKey = "APATCH_PATHSUCC";//new patch path success

    /**
     * Bound to the main looper, so injectPatch can post a PatchLoadTask there when
     * loadOnMainThread is true.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * false:当前线程加载补丁
     * true:投递到主线程加载补丁
     */
    public static boolean loadOnMainThread = false;

	/**
	 * Only a teacher_system_patch reply starts a download, but a failure of any request falls back
	 * to the saved patch.
	 */
	private static class PatchCallback extends HttpCallback2 {
		
		@Override
		public void onSuccess(final int requestId, String json) {
			switch (requestId) {
			case R.string.teacher_system_patch:
				// 下载补丁
				AppLogger.logError("loadpatch", "====onSuccess====" + json+"thread"+Thread.currentThread().getName(),new Object[0]);
				// json is the whole reply body; downloadPatch parses it, despite that method's
				// parameter name.
				downloadPatch(json);
				break;

			default:
				break;
			}
		}
		@Override
		public void onFailure(final int requestId, Throwable throwable) {
			super.onFailure(requestId, throwable);
			AppLogger.logError("loadpatch", "====onFail===="+throwable.getMessage(),new Object[0]);
			AppLogger.logError("loadpatch", "====onFail====thread"+Thread.currentThread().getName(),new Object[0]);
			// The disk fallback is handed to HttpExecutor.executeCached instead of running inside
			// the callback.
			HttpExecutor.executeCached(new Runnable() {
				@Override
				public void run() {
					//从保存的路径加载补丁
					loadPatch();
				}
			});
		}
	}

	// 生成versionkey
	public static void initVersionKeys(Context ctx) {
		int version = ConfigUtil.getVersionCode(ctx);
		// For example, version code 12 turns APATCH_VERSION into APATCH_VERSION12, and a second
		// call would give APATCH_VERSION1212.
		versionKey = versionKey + version;
		fixErrKey = fixErrKey + version;
		sortErrKey = sortErrKey + version;
		pathSuccKey = pathSuccKey + version;
	}
	
	public static void init(Context ctx) {
		PatchManager.context = ctx;
		// Keys are suffixed before any read, so every saved sort and path is scoped to the
		// installed version code.
		initVersionKeys(ctx);
		// When offline, no request is made and the patch saved by an earlier addPatch is loaded.
		if (ConfigUtil.isNetworkAvailable(context)) {
			// 请求网络，获取补丁
			requestPatch();
		} else {
			//从磁盘的patch路径加载
			HttpExecutor.executeCached(new Runnable() {
				@Override
				public void run() {
					loadPatch();
				}
			});
		}
	}
	private synchronized static void requestPatch() {
		AppLogger.logError("loadpatch", "========requestHttpPatch",new Object[0]);
		RequestParams params = new RequestParams();
		params.setActivityShowLoading(null, false);
		HttpClient.getInstance().request(R.string.teacher_system_patch, params, callback);
	}
	
	private synchronized static void downloadPatch(final String patchUrl) {
		// 检查版本 下载补丁
		HttpExecutor.executeCached(new Runnable() {
			@Override
			public void run() {
				try {
                    // patchUrl holds the JSON reply; after parsing, its patch field is used as the
                    // download URL.
                    LoadPatchParseBean patch = GsonUtil.fromJson(patchUrl, LoadPatchParseBean.class);
					AppLogger.logError("loadpatch", "---downloadPatch--->"+patchUrl,new Object[0]);
					
					// Sort of the patch last saved for this app version; 0 means none is saved.
					int sort = PrefsHelper.getInt(versionKey, 0);
					//需要加载的补丁不为空 并且不是 与上次启动补丁相同
					if (patch != null && !TextUtils.isEmpty(patch.patch)){
						// Downloads when the server sort differs from the saved one or nothing is
						// saved; for example, saved 3 and server 3 loads from disk, while saved 3
						// and server 4 downloads.
						if (sort != patch.sort || sort == 0) {
							OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder().url(patch.patch).build();
							// execute blocks this executor thread until the reply arrives, and
							// only HTTP 200 counts as success; any other code loads the saved
							// patch.
							Response response = client.newCall(request).execute();
							if (response != null && response.code()==200){
								AppLogger.logError("loadpatch", "---- downloadPatch-->"+response,new Object[0]);
								//加载补丁
								addPatch(response.body().byteStream(),patch);
							}else {
								AppLogger.logError("loadpatch", "---- downloadPatch-initPatchLoader->"+response,new Object[0]);
								loadPatch();
							}
						}else {
							AppLogger.logError("loadpatch", "---- downloadPatch-补丁相同-initPatchLoader",new Object[0]);
							loadPatch();
						}

					}else {
						// Reached when parsing gave null or the patch URL is empty; only a parsed
						// reply with errcode 0 counts as having no patch, and any other case keeps
						// the saved one.
						if (patch!=null && patch.errcode == 0 && TextUtils.isEmpty(patch.patch)){
							//如果返回且补丁为空，认为没有补丁了，使用reload把已添加的补丁去除
							reloadPatch();
							//reload后直接清除标志  等待下次获取补丁成功后重新填入
							PrefsHelper.putStringSync(pathSuccKey, "");
							PrefsHelper.putIntSync(versionKey, 0);
						}else {
							//请求失败或返回无法解析，从保存的路径加载补丁
							loadPatch();
						}
					}
				} catch (final Throwable e) {
					//加载补丁
					loadPatch();
					// The fallback load runs before logging, so the saved patch is tried even when
					// parsing, the download or addPatch threw.
					AppLogger.logError("loadpatch", "downloadPatch===>"+e.getMessage(),new Object[0]);
					reportError(e);
				}
			}
		});
	}
	
	/**
	 * 从保存的路径加载补丁
	 */
	private static synchronized void loadPatch() {
		//获取当前保存的补丁sort
		int localSort = PrefsHelper.getInt(versionKey, 0);
		//当前保存的补丁路径
		String patchFilePath = PrefsHelper.getString(pathSuccKey, "");
		//阅读补丁路径成功
		if (localSort != 0 && !TextUtils.isEmpty(patchFilePath)) {
			File pf = new File(patchFilePath);
			// A missing or empty file clears both keys and requests again; if that request fails,
			// loadPatch runs again, finds sort 0 and stops, so this cannot loop.
			if (pf.exists() && pf.length() > 0) {
				try {
					//加载
					PatchLoader.load(context, patchFilePath);
				} catch (final Throwable e) {
					AppLogger.logError("PatchManager", "initPatchLoader---->"+e.getMessage(),new Object[0]);
					reportError(e);
				}
			}else {
				//补丁不存在 清空标识
				PrefsHelper.putStringSync(pathSuccKey, "");
				PrefsHelper.putIntSync(versionKey, 0);
				//请求补丁
				requestPatch();
			}
			
		}
	}
	
	/**
	 * 添加补丁
	 * @param netInputStream 网络流
	 * @param patch  补丁信息
	 */
	private synchronized static void addPatch(InputStream netInputStream, LoadPatchParseBean patch) {
		// Set on an empty file or on any throw, including one from PatchLoader.load, and checked
		// in finally to decide the fallback.
		boolean mPatchFail = false;
		try {
			//当前存在的路径
			String prePath = PrefsHelper.getString(pathSuccKey, "");
			//下载保存成功
			String patchBytePath = saveStreamToFile(netInputStream, context, patch.sort);
			File patchFile = new File(patchBytePath);
			AppLogger.logError("loadpatch", "---addPatchLoader--->"+patchFile.length(), new Object[0]);

			if (patchFile != null && patchFile.length() > 0){
                //加载补丁
				PatchLoader.load(context, patchBytePath);
                //保存sort
				PrefsHelper.putIntSync(versionKey, patch.sort);
                //保存加载成功的path
				PrefsHelper.putStringSync(pathSuccKey, patchBytePath);
				AppLogger.logError("loadpatch", patchFile.length()+"patch bugfix success===>"+patchBytePath, new Object[0]);
				// The previous jar is deleted only after the new one has loaded and both keys are
				// saved; for example, moving from sort 3 to 4 removes blfix3.jar.
				if (!TextUtils.isEmpty(prePath)) {
					// 删除旧的加载jar包
					File oldFile  = new File(prePath);
					if (oldFile != null) {
						oldFile.delete();
						AppLogger.logError("loadpatch", "pre path  delete success===>"+patchBytePath, new Object[0]);
					}
				}
			}else {
				mPatchFail = true;
			}
		} catch (Throwable ass) {
			mPatchFail = true;
			AppLogger.logError("loadpatch", "addPatchLoader==ass=>"+ass.getMessage(), new Object[0]);
			reportError(ass);
		}finally{
			// Keys are written only on success, so this fallback reloads the earlier saved patch;
			// a failed patch with sort 0 or 1 skips it.
			if (patch.sort > 1 && mPatchFail) {
				loadPatch();
			}
		}
	}
	
	/**
	 * Builds one text from the trace and then each cause's trace, separated by CRLF, and logs it;
	 * the plain printStackTrace also writes the trace to standard error.
	 */
	public static void logError(Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		// 记录原来的stacetrace
		e.printStackTrace();
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			printWriter.append("\r\n");
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		AppLogger.logError("loadpatch", "addPatchLoader==assert=>"+result, new Object[0]);
	}
	
	/**
	 * Makes the same checks as loadPatch but calls PatchLoader.reload, and when the file is
	 * missing it does nothing instead of clearing the keys and requesting again.
	 */
	private synchronized static void  reloadPatch() {
		//获取当前保存的补丁sort
		int version = PrefsHelper.getInt(versionKey, 0);
		//当前保存的补丁路径
		String patchFilePath = PrefsHelper.getString(pathSuccKey, "");
		//阅读补丁路径成功
		if (version != 0 && !TextUtils.isEmpty(patchFilePath)) {
			File pf = new File(patchFilePath);
			if (pf.exists() && pf.length() > 0) {
				try {
					// 重新加载这个jar
					PatchLoader.reload(context, patchFilePath);
				} catch (final Throwable e) {
					reportError(e);
				}
			}
		}
	}
	
	/**
	 * 保存下载的补丁内容到文件中
	 * @param inputStream 网络流
	 * @param ctx 上下文
	 * @param sort 版本号
	 * @return path返回路径
	 */
	private synchronized static String saveStreamToFile(InputStream inputStream, Context ctx, int sort) {
		FileOutputStream outputStream = null;
		// Stays empty if getPatchFilePath throws, which addPatch then sees as a zero-length file.
		String path = "";
		try {
			int byteread = 0;
			byte[] buffer = new byte[1024];
			path = getPatchFilePath(sort);
			outputStream = new FileOutputStream(path);
			// Copies in 1 KB chunks until read returns -1; write errors are only logged and
			// reported, and both streams are closed in finally either way.
			while ((byteread = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, byteread);
			}
			AppLogger.logError("loadpatch", "---patchByteFile--->"+path, new Object[0]);
		} catch (Exception e) {
			AppLogger.logError("loadpatch", "patchByteFile===>"+e.getMessage(), new Object[0]);
			reportError(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return path;

	}
	
	/** 生成文件路径 */
	private synchronized static String getPatchFilePath(int sort) {
		// mkdir creates only the last directory level, which is enough because getFilesDir returns
		// an existing directory.
		String path = context.getFilesDir() + PatchManager.PATCH_DIR;
		File file = new File(path);
		//判断路径是否存在，不存在则创建
		if (!file.exists()) {
			file.mkdir();
		}
		// For example, sort 4 gives <filesDir>/teacherpc/blfix4.jar, so each sort number has its
		// own file.
		return path + "/" + PatchManager.PATCH_PREFIX + sort + ".jar";
	}
	
	/**
	 * Anything thrown while reporting is swallowed, so the callers' fallback steps still run after
	 * a report.
	 */
	public static void reportError(Throwable e) {
		try {
			com.ralvodor.crash.CrashReporter.report(context, 10086, e);
		} catch (Throwable e2) {
		}
	}


    public static void injectPatch(String pluginClassName, Class<?> cls) throws Throwable {
        // When set, the work is posted and done later by syncLoadPatch, so its errors go to
        // reportError instead of being thrown from here.
        if (loadOnMainThread) {
            PatchLoadTask task = new PatchLoadTask(pluginClassName, cls);
            mainHandler.post(task);
        } else {
            ClassLoader pluginClassLoader = cls.getClassLoader();
            Class<?> pluginClass = null;
            try {
                // The patch class is the target name plus $Patch, loaded through the given class's
                // loader; for example, Foo becomes Foo$Patch.
                pluginClass = pluginClassLoader.loadClass(pluginClassName + "$Patch");
                Object objToBePatched;
                objToBePatched = pluginClass.newInstance();
                Class<?> clsToBePatched = pluginClassLoader.loadClass(pluginClassName);
                // $blinject is read and written as a static field, which is why get and set pass
                // null as the instance.
                Field fieldToBePatched = clsToBePatched.getDeclaredField("$blinject"); // 要注入的目标域
                fieldToBePatched.setAccessible(true);
                Object obsoleteObj = fieldToBePatched.get(null); // 原来存储的对象，如果不为空，标记是废弃了
                // Before the new object replaces the old one, the static $obsolete field on the
                // old object's class is set to true.
                if (obsoleteObj != null){
                    Class<?> obsoleteCls = obsoleteObj.getClass();
                    Field fieldObsolete = obsoleteCls.getDeclaredField("$obsolete");  //标记绑定的类“废弃”
                    if (fieldObsolete != null) {
                        fieldObsolete.set(null, true);
                    }
                }
                fieldToBePatched.set(null, objToBePatched); //绑定
            } catch (Throwable ex) {
                // If $Patch could not be loaded, the target class is loaded instead and any
                // failure there is thrown to the caller; failures after $Patch loaded are
                // swallowed.
                if (pluginClass == null) {
                    pluginClassLoader.loadClass(pluginClassName);
                }
            }
        }
    }

    /**
     * Does the same binding as injectPatch's direct branch and logs the result; the outer catch
     * reports what the fallback loadClass throws instead of rethrowing it.
     */
    public static void syncLoadPatch(String pluginClassName, Class<?> cls) {
        try {
            Class<?> pluginClass = null;
            ClassLoader pluginClassLoader = cls.getClassLoader();
            try {
                pluginClass = pluginClassLoader.loadClass(pluginClassName + "$Patch");
                Object objToBePatched = pluginClass.newInstance();
                Class<?> clsToBePatched = pluginClassLoader.loadClass(pluginClassName);
                Field fieldToBePatched = clsToBePatched.getDeclaredField("$blinject"); // 要注入的目标域
                fieldToBePatched.setAccessible(true);
                Object obsoleteObj = fieldToBePatched.get(null); // 原来存储的对象，如果不为空，标记是废弃了
                if (obsoleteObj != null){
                    Class<?> obsoleteCls = obsoleteObj.getClass();
                    Field fieldObsolete = obsoleteCls.getDeclaredField("$obsolete");  //标记绑定的类“废弃”
                    if (fieldObsolete != null) {
                        fieldObsolete.set(null, true);
                    }
                }
                fieldToBePatched.set(null, objToBePatched); //绑定
                AppLogger.logError("PatchManager", "==SyncloadPatch====>"+pluginClass.getName()+"==originalClass=="+clsToBePatched, new Object[0]);
            } catch (Throwable ex) {
                if (pluginClass == null) {
                    pluginClassLoader.loadClass(pluginClassName);
                }
            }
        } catch (Throwable ass) {
            reportError(ass);
        }
    }


    /** 解除原始类上绑定的补丁对象 */
    public static void removePatch(String pluginClassName, Class<?> cls) throws Throwable {
        // Marks the bound object's class obsolete, then sets $blinject to null; a missing class or
        // field, or any other error, is swallowed, so nothing reaches the caller.
        ClassLoader pluginClassLoader = cls.getClassLoader();
        try {
            Class<?> clsToBePatched = pluginClassLoader.loadClass(pluginClassName); //获取借居的原始class
            Field fieldToBePatched = clsToBePatched.getDeclaredField("$blinject"); // 要注入的目标域
            fieldToBePatched.setAccessible(true);
            Object obsoleteObj = fieldToBePatched.get(null); // 原来存储的对象，如果不为空，标记是废弃了
            if (obsoleteObj != null){
                Class<?> obsoleteCls = obsoleteObj.getClass();
                Field fieldObsolete = obsoleteCls.getDeclaredField("$obsolete");  //标记绑定的类“废弃”
                if (fieldObsolete != null) {
                    fieldObsolete.set(null, true);
                }
            }
            fieldToBePatched.set(null, null); //解除绑定
        } catch (final NoSuchFieldException nsfEx) {
        } catch (final ClassNotFoundException cnfEx) {
        } catch (Throwable thEx) { }
    }

}
