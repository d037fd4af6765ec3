/*
 * Collects the package names of installed apps whose system flag is clear and returns them as a
 * string array. If anything throws while listing, it returns an empty array instead.
 */
package com.DortaVel.ScopaLaSfida;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledApps {

        public static String[] getInstalledApps(Activity activity) {
            String[] apps;
            try {
                ArrayList<String> res = new ArrayList<String>();
                // Flags value 0 requests no optional package details, and the list order is
                // whatever the package manager returns.
                List<PackageInfo> PackList = activity.getPackageManager().getInstalledPackages(0);
                for (int i=0; i < PackList.size(); i++)
                {
                    PackageInfo PackInfo = PackList.get(i);
                    // Masking with FLAG_SYSTEM leaves only that bit, so any package with the
                    // system bit set is skipped.
                    if (  (PackInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM )
                    {
                        String AppName = PackInfo.applicationInfo.packageName.toString();
                        res.add(AppName);
                    }
                }
                apps = new String[res.size()];
                for(int i = 0; i < apps.length; i++)
                    apps[i] = res.get(i);
                return apps;
            }
            catch(Exception ex) {
                ex.printStackTrace();
                // Failure gives an empty array rather than null, so callers can always iterate the
                // result.
                return new String[0];
            }
        }
    }
