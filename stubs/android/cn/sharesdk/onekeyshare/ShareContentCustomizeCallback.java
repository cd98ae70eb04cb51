package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's share customizer (a share service that no registry here serves). */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
