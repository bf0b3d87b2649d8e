/*
 * Finds leftover data of apps that are no longer installed. Records are read from the junk
 * database in pages of 5000. A record is reported as a ResidualJunk only if its size is positive,
 * none of its source paths equals an installed package name, and its name is not an installed app
 * label. Installed names and labels are gathered before paging begins, and APP_RESIDUAL is
 * reported once paging ends or the task is cancelled.
 */
package com.elrerel.clean.mod.jk.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.mod.junkdb.JunkDbHelper;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkItem;
import com.elrerel.clean.a.mod.jk.type.JunkType;
import com.elrerel.clean.a.mod.jk.type.ResidualJunk;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResidualScanTask extends
		BaseScanTask {

	private List<BaseJunkInfo> junks = new ArrayList<BaseJunkInfo>();

	@Override
	protected Object doInBackground(Void[] params) {
		return scanResidualJunks();
	}

	public ResidualScanTask(ScanListener l, Context ctx, String name) {
		super(l, ctx, name);
	}

	/**
	 * Each source path is compared by exact equality against the set of package names, and name
	 * against the set of app labels; there is no prefix or partial match.
	 */
	private static boolean matchesInstalledApp(Set<String> packages,
			Set<String> appLabels, List<String> sourcePaths, String name) {
		for (String path : sourcePaths) {
			if (packages.contains(path)) {
				return true;
			}
		}
		if (appLabels.contains(name)) {
			return true;
		}

		return false;
	}

	protected Void scanResidualJunks(Void... params) {
		notifyStart();
		PackageManager pkgMgr = context.getPackageManager();
		List<PackageInfo> packages = CleanModel.getInstance()
				.getInstalledPackages();
		Set<String> pkgSet = new HashSet<String>();
		Set<String> appSet = new HashSet<String>();
		for (PackageInfo pkgInfo : packages) {
			try {
				// A failed label lookup skips only the label. The package name is still
				// added below.
				appSet.add(pkgInfo.applicationInfo.loadLabel(pkgMgr).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			pkgSet.add(pkgInfo.packageName);
		}
		JunkDbHelper helper = new JunkDbHelper(context);
		long time = System.currentTimeMillis();
		// index is the offset of the next page and grows by the number of rows actually returned.
		int index = 0;
		int pageSize = 5000;
		while (!isCancelled()) {
			// This local list shadows the junks field; matches are added to the field through
			// this.junks.
			List<ResidualJunk> junks = helper.queryResidualJunks(index, pageSize);
			int size = junks != null ? junks.size() : 0;
			index += size;
			if (junks != null) {
				for (ResidualJunk junk : junks) {
					if (isCancelled()) {
						break;
					}
					if (!matchesInstalledApp(pkgSet, appSet, junk.sourcePaths, junk.name)
							&& junk.getSize() > 0) {
						this.junks.add(junk);
						notifyJunkFound(junk);
					}
				}
				junks.clear();
			}
			
			// last page
			if (size != pageSize) {
				// With 12000 rows, pages of 5000, 5000 and 2000 are read and the short third page
				// stops the loop. With exactly 10000 rows, a third query returns 0 rows and stops
				// it. A null page counts as size 0.
				break;
			}
		}
		Logger.log("ResidualJunksScanTask", "read ResidualJunk from db, cost:"
				+ (System.currentTimeMillis() - time) + "ms");
		Logger.log("ResidualJunksScanTask", "read ResidualJunk totalCount:"
				+ index);
		notifyJunkTypeFinished(JunkType.APP_RESIDUAL);
		// The page list is out of scope here, so this logs the field that holds every reported
		// item.
		for (JunkItem junk : junks) {
			if (junk instanceof ResidualJunk) {
				Logger.log("ResidualJunksScanTask", "name:" + ((ResidualJunk) junk).getName() + ", size:"
						+ ((ResidualJunk) junk).getSize() + ", adC:" + ((ResidualJunk) junk).getName());
			}
		}
		return null;
	}

}
