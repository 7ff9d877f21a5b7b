/*
 * Builds CheckImpl instances, each backed by CheckHelper, configured for the current app, for
 * background download, or for a given package name or ApInfo.
 */
package com.dralatro.lee.AppUpdate;

/**
 * 创建更新检查接口的工厂。
 */
public class ApUpdateFactory {
	
	/**
	 * 构建一个默认的更新检查接口
	 * @return 检查当前应用更新的接口
	 */
	public CheckImpl createDefaultCheck() {
		return new CheckHelper();
	}
	
	/**
	 * 构建一个在后台下载更新的检查接口。
	 * @return
	 */
	public CheckImpl createUpdateBackgroundCheck() {
		return new CheckHelper().setDoBackground(1);
	}
	
	/**
	 * 构建指定某一包名应用更新的接口
	 * @param packageName
	 * @return
	 */
	public CheckImpl createSpecifyCheck(String packageName) {
		CheckImpl helper = new CheckHelper();
		ApInfo info = new ApInfo();
		// Also sets the default download folder; the version code stays 0, so startCheck looks up
		// the installed version of that package.
		info.setPackageName(packageName);
		helper.initApUpdateInfo(info);
		return helper;
	}
	
	/**
	 * 构建特定的更新检查, 可以自定义配置。
	 * @param info
	 */
	public CheckImpl createSpecifyCheck(ApInfo info) {
		CheckImpl helper = new CheckHelper(info); 
		helper.initApUpdateInfo(info);
		return helper;
	}
	
}
