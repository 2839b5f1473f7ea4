/*
 * Callback passed to SdkClient at startup that adds nothing to SdkCallback.
 */
package com.dalmero.stycam;

import com.thirdparty.sdk.core.SdkCallback;

class SdkBridge extends SdkCallback
{
	public SdkBridge()
	{
	}
	
}
