package com.elrerel.clean.memory.mod.running;

/**
 * Decides which packages LoadThread leaves out of the running list.
 */
public interface ProcessFilter {

    /**
     * 设置Launcher的包名
     */
    void setLauncherPackage(String launcherPackage);

    /**
     * 进程是否在白名单中
     *
     * @return true: 在白名单中需要过滤 false: 反正
     */
    boolean isWhitelisted(String process);
}
