/*
 * Classifies the device's system build into a ROM_TYPE name by probing system properties through
 * SystemPropertyUtils, and combines that result with an API level and an installed package's
 * version code to decide isHuaweiIdUpdateRequired. getRomType checks the families in a fixed order
 * and returns the first match, so a device exposing properties of two families reports the earlier
 * one.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class OSUtils {

    public enum ROM_TYPE {
        MIUI("miui"),
        FLYME("flyme"),
        EMUI("emui"),
        COLOROS("coloros"),
        FUNTOUCHOS("funtouchos"),
        OTHER("other");

        String name;

        ROM_TYPE(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    public static String getRomType(Context context) {
        // Returned only when no family below matches, giving "other".
        ROM_TYPE type = ROM_TYPE.OTHER;
        //emui
        String emuiVersion = SystemPropertyUtils.getProperty(context, "ro.build.version.emui", "");
        String emuiApiLevel = SystemPropertyUtils.getProperty(context, "ro.build.hw_emui_api_level", "");
        String hwSystemVersion = SystemPropertyUtils.getProperty(context, "ro.confg.hw_systemversion", "");
        // Any one of the three properties being non-empty is enough to pick this family.
        if (!TextUtils.isEmpty(emuiVersion)
                || !TextUtils.isEmpty(emuiApiLevel)
                || !TextUtils.isEmpty(hwSystemVersion)){
            return ROM_TYPE.EMUI.getName();
        }
        //miui
        String miuiVersionCode = SystemPropertyUtils.getProperty(context, "ro.miui.ui.version.code", "");
        String miuiVersionName = SystemPropertyUtils.getProperty(context, "ro.miui.ui.version.name", "");
        String miuiStorage = SystemPropertyUtils.getProperty(context, "ro.miui.internal.storage", "");
        if (!TextUtils.isEmpty(miuiVersionCode)
                || !TextUtils.isEmpty(miuiVersionName)
                || !TextUtils.isEmpty(miuiStorage)){
            return ROM_TYPE.MIUI.getName();
        }
        //flyme
        String flymeIcon = SystemPropertyUtils.getProperty(context, "persist.sys.use.flyme.icon", "");
        String flymeSetupWizard = SystemPropertyUtils.getProperty(context, "ro.meizu.setupwizard.flyme", "");
        String flymePublished = SystemPropertyUtils.getProperty(context, "ro.flyme.published", "");
        if (!TextUtils.isEmpty(flymeIcon)
                || !TextUtils.isEmpty(flymeSetupWizard)
                || !TextUtils.isEmpty(flymePublished)){
            return ROM_TYPE.FLYME.getName();
        }
        String flyme ="Flyme";
        // Fallback test: the build display id is fetched again with readProperty and matches only
        // if it contains "Flyme" with that exact case.
        if (!TextUtils.isEmpty(SystemPropertyUtils.getProperty(context, "ro.build.display.id", ""))){
            String displayedId = SystemPropertyUtils.readProperty(context, "ro.build.display.id");
            if (!TextUtils.isEmpty(displayedId) && displayedId.contains(flyme)){
                return ROM_TYPE.FLYME.getName();
            }
        }
        //coloros
        if (!TextUtils.isEmpty(SystemPropertyUtils.getProperty(context, "ro.build.version.opporom", ""))){
            return ROM_TYPE.COLOROS.getName();
        }
        //funtouchOS
        if (!TextUtils.isEmpty(SystemPropertyUtils.getProperty(context, "ro.vivo.os.version", ""))){
            return ROM_TYPE.FUNTOUCHOS.getName();
        }
        return type.getName();
    }

    public static int getEmuiApiLevel(Context context){
        // Reads the same property that getRomType checks first; its value when the property is
        // missing depends on SystemPropertyUtils.getIntProperty.
        return SystemPropertyUtils.getIntProperty(context, "ro.build.hw_emui_api_level");
    }

    public static int getHuaweiIdVersionCode(Context context){
        // Stays 0 when the package is not installed, which fails the version check in
        // isHuaweiIdUpdateRequired.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (pInfo != null){
                versionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isHuaweiIdUpdateRequired(Context context){
        boolean isUpdateRequired = false;
        String romType = getRomType(context);
        // The level and version lookups run only when getRomType reports the emui family; every
        // other ROM returns false.
        if (ROM_TYPE.EMUI.getName().equals(romType)){
            int emuiApiLevel = getEmuiApiLevel(context);
            int huaweiIdVersionCode = getHuaweiIdVersionCode(context);
            // Both bounds must hold: level 12 with code 20401301 gives true, while level 12 with
            // code 20401300, or level 11 with any code, gives false.
            if (emuiApiLevel >= 12 && huaweiIdVersionCode > 20401300){
                isUpdateRequired = true;
            }
        }
        return isUpdateRequired;
    }
}
