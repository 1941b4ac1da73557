/*
 * Detects the vendor ROM once per process by querying system properties with the getprop command.
 * The name and version are cached in static fields that every is-method, getter and getRomInfo
 * reads. getRomInfo adds a Chinese display name for known vendors.
 */
package com.drarinor.applib.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class RomUtils
{
	private static final String TAG = "Rom";

	/**
	 * Null until isRom first runs; after that it stays fixed for the process.
	 */
	private static String romName;
	private static String romVersion;

	/**
	 * EMUI的标识。判断某厂商手机是否是：华为
	 */
	public static final String emui = "EMUI";
	private static final String emuiVersionProp = "ro.build.version.emui";
	/**
	 * MIUI的标识 判断某厂商手机是否是：小米
	 */
	public static final String miui = "MIUI";
	private static final String miuiVersionProp = "ro.miui.ui.version.name";
	/**
	 * VIVO的标识。判断某厂商手机是否是：VIVO
	 */
	public static final String vivo = "VIVO";
	private static final String vivoVersionProp = "ro.vivo.os.version";
	/**
	 * OPPO的标识。判断某厂商手机是否是：OPPO
	 */
	public static final String oppo = "OPPO";
	private static final String oppoVersionProp = "ro.build.version.opporom";
	/**
	 * FLYME的标识。判断某厂商手机是否是：魅族
	 */
	public static final String flyme = "FLYME";
	public static final String qiku = "QIKU";
	public static final String smartisan = "SMARTISAN";
	private static final String smartisanVersionProp = "ro.smartisan.version";
	public static final String oneplus = "ONEPLUS";
	public static final String samsung = "SAMSUNG";

	public static final String romChineseNameKey = "romChineseName";
	public static final String romEnglishNameKey = "romEnglishName";
	public static final String romVersionKey = "romVersion";

	public static boolean isEmui()
	{
		return isRom(emui);
	}

	public static boolean isMiui()
	{
		return isRom(miui);
	}

	public static boolean isVivo()
	{
		return isRom(vivo);
	}

	public static boolean isOppo()
	{
		return isRom(oppo);
	}

	public static boolean isFlyme()
	{
		return isRom(flyme);
	}

	public static boolean isQiku()
	{
		// Matches either the QIKU constant or a manufacturer reported as 360, because an unmatched
		// device takes its uppercased manufacturer as the name.
		return isRom(qiku) || isRom("360");
	}

	public static boolean isSmartisan()
	{
		return isRom(smartisan);
	}

	public static boolean isOneplus()
	{
		return isRom(oneplus);
	}

	public static boolean isSamsung()
	{
		return isRom(samsung);
	}

	public static String getRomName()
	{
		if (romName == null)
		{
			// This call only runs detection; the empty name it compares against does not matter.
			isRom("");
		}
		return romName;
	}

	public static String getRomVersion()
	{
		if (romVersion == null)
		{
			isRom("");
		}
		return romVersion;
	}

	public static boolean isRom(String romName1)
	{
		//已经初始化，直接判断
		if (romName != null)
		{
			return romName.equals(romName1);
		}
		// Properties are checked in this order: MIUI, EMUI, OPPO, VIVO, Smartisan. The first with
		// a non-empty value wins and supplies the version. Example: a device with
		// ro.build.version.emui set and no MIUI property becomes EMUI, with that property's value
		// as its version.
		romVersion = getProp(miuiVersionProp);
		if (!TextUtils.isEmpty(romVersion))
		{
			romName = miui;
		} else
		{
			if (!TextUtils.isEmpty(romVersion = getProp(emuiVersionProp)))
			{
				romName = emui;
			} else
			{
				if (!TextUtils.isEmpty(romVersion = getProp(oppoVersionProp)))
				{
					romName = oppo;
				} else
				{
					if (!TextUtils.isEmpty(romVersion = getProp(vivoVersionProp)))
					{
						romName = vivo;
					} else
					{
						if (!TextUtils.isEmpty(romVersion = getProp(smartisanVersionProp)))
						{
							romName = smartisan;
						} else
						{
							// When no vendor property is set, a Build.DISPLAY that contains FLYME
							// in any case means Flyme, and the display string is kept as the
							// version. Otherwise the uppercased manufacturer, such as SAMSUNG,
							// becomes the name and the version is "unknown".
							romVersion = Build.DISPLAY;
							if (romVersion.toUpperCase().contains(flyme))
							{
								romName = flyme;
							} else
							{
								romVersion = "unknown";
								romName = Build.MANUFACTURER.toUpperCase();
							}
						}
					}
				}
			}
		}
		return romName.equals(romName1);
	}

	public static String getProp(String propName)
	{
		String line;
		BufferedReader input = null;
		Process p = null;
		try
		{
			// Returns the first line of the command's output. That is usually empty when the
			// property is unset, and null when there is no output or an IOException occurs. The
			// process is destroyed in finally.
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex)
		{
			Log.e(TAG, "Unable to read prop " + propName, ex);
			return null;
		} finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (p != null)
			{
				try
				{
					p.getErrorStream().close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				p.destroy();
			}
		}
		return line;
	}

	public static Map<String, String> getRomInfo()
	{
		Map<String, String> map = new HashMap<>();
		String romChineseName = "";
		// Vendors are checked in this order. The first check triggers detection, so romName and
		// romVersion are filled before they go into the map. romChineseName stays "" for unlisted
		// makers.
		if (isQiku())
		{
			romChineseName = "360";
		} else if (isEmui())
		{
			romChineseName = "华为";
		} else if (isFlyme())
		{
			romChineseName = "魅族";
		} else if (isMiui())
		{
			romChineseName = "小米";
		} else if (isOppo())
		{
			romChineseName = "OPPO";
		} else if (isSmartisan())
		{
			romChineseName = "锤子";
		} else if (isVivo())
		{
			romChineseName = "VIVO";
		} else if (isOneplus())
		{
			romChineseName = "一加";
		} else if (isSamsung())
		{
			romChineseName = "三星";
		}
		map.put(romChineseNameKey, romChineseName);
		map.put(romEnglishNameKey, romName);
		map.put(romVersionKey, romVersion);
		return map;
	}
}
