/*
 * Android service that hosts one ILocation implementation and forwards each lifecycle callback to
 * it. onCreate chooses between the built-in ServiceDefault and a class loaded at runtime from a
 * jar in app storage. It keeps whichever reports the higher version code and drops the other.
 * Every forwarding method catches Throwable, so a failing implementation returns a fallback value
 * instead of crashing the host. The static running flag is set just before the chosen
 * implementation's onCreate and cleared in onDestroy.
 */
package com.tallano.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tallano.location.toolkit.ILocation;
import com.tallano.location.toolkit.ServiceDefault;
import com.tallano.location.toolkit.utils.FileCleaner;
import com.tallano.location.toolkit.utils.FileCopier;
import com.tallano.location.toolkit.utils.DynamicLoader;
import com.tallano.location.toolkit.utils.PreferenceHelper;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 定位服务
 *
 */
public final class WzService extends Service {

    /**
     * Only activeService is used after onCreate; the other two hold the candidates during
     * selection, and the one not chosen is set to null.
     */
    private ILocation dynamicService = null;
    private ILocation defaultService = null;
    private ILocation activeService = null;
    
    public Context context = null;
    
    /**
     * 标志服务是否正在运行
     */
    public static boolean running = false;

    /**
     * The SDK's version: the key under which a location travels to the client, and the product
     * version in every report.
     */
    public static String getVersion() {
        return WzLocationClient.getVersion();
    }
    
    

    /**
     * 创建service. 加载动态服务及默认服务. 选择优先级更高的服务执行
     */
    @SuppressLint("NewApi")
	public void onCreate() {

        try {
            this.context = getApplicationContext();

            // When a newly downloaded jar is present, it goes through FileCleaner.clean and is
            // copied over the app jar, with the previous copy deleted first.
            File appFile = new File(DynamicLoader.getAppJarPath(context));
            File wzFile = new File(DynamicLoader.getWzJarPath(context));
            if (wzFile.exists()) {
                FileCleaner.clean(wzFile);
                if (appFile.exists()) {
                    appFile.delete(); // 删除旧版本
                }

                FileCopier.copy(wzFile, appFile);
            }

            defaultService = new ServiceDefault();

            try {
                // 只加载与下载时记录的校验值一致的jar
                if (appFile.exists() && PreferenceHelper.getJarChecksum(context).equals(FileCleaner.getMd5(appFile))) {
                    // The cache directory receives the optimized dex output, and the service's own
                    // class loader is the parent, so the loaded class's ILocation is the same
                    // interface this code casts to.
                    DexClassLoader loader = new DexClassLoader(
                            DynamicLoader.getAppJarPath(context), context
                            .getCacheDir().getAbsolutePath(), null,
                            getClassLoader());
                    Class<?> clazz = loader
                            .loadClass("com.tallano.location.toolkit.ServiceDy");
                    dynamicService = (ILocation) clazz.newInstance();
                    // The downloaded jar is deleted only after a successful load; if loading fails
                    // it stays in place and is copied again on the next onCreate.
                    wzFile.delete();
                }
            } catch (Throwable e) {
                // Any failure in the checksum check, class loading or instantiation leaves only
                // the built-in implementation as a candidate.
                dynamicService = null;
            }

            if (dynamicService != null) {
                // Ties go to the loaded class: if both report 138, dynamicService is chosen.
                if (dynamicService.getVersionCode() >= defaultService
                        .getVersionCode()) {
                    activeService = dynamicService;
                    defaultService = null;
                } else {
                    activeService = defaultService;
                    dynamicService = null;
                }

            } else {
                activeService = defaultService;
                dynamicService = null;
            }

            running = true;
            activeService.onCreate(this);

        } catch (Throwable e) {
            // The fallback runs only when nothing was selected yet; if the chosen implementation's
            // own onCreate threw, it stays active.
            if (activeService == null) { // 安装失败时仍运行默认服务
                activeService = new ServiceDefault();
                running = true;
                activeService.onCreate(this);
            }
        }
    }

    /**
     * 重写方法
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        try {
            // With no implementation, START_NOT_STICKY tells Android not to recreate the service
            // after it is killed.
            if (activeService == null) {
                return START_NOT_STICKY;
            }

            return activeService.onStartCommand(intent, flags, startId);
        } catch (Throwable e) {
            return START_NOT_STICKY;
        }
    }

    /**
     * 重写方法
     */
    public IBinder onBind(Intent intent) {
        try {
            if (activeService == null)
                return null;
            return activeService.onBind(intent);
        } catch (Throwable t) {

        }

        return null;
    }

    /**
     * 停止服务
     */
    public boolean onUnbind(Intent intent) {
        try {
            // True with no implementation but false after an exception; true asks Android to call
            // onRebind on later binds.
            if (activeService == null)
                return true;
            return activeService.onUnBind(intent);
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 销毁服务
     */
    public void onDestroy() {
        try {
            // running is cleared before forwarding, so it reads false even if the implementation's
            // onDestroy throws.
            running = false;
            activeService.onDestroy();
        } catch (Throwable t) {
        }
    }

}
