/*
 * Compares URLs built by Privibex_url's static builders and by UrlConfig with exact strings. The
 * strings pin the host used for each action, the order of the parameters, percent-encoding, null
 * becoming an empty value, and the password sent as its MD5 digest.
 */
package com.privibex.mobile.common;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.privibex.mobile.util.MD5;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL builders: action name, parameters in order, values encoded. */
@RunWith(RobolectricTestRunner.class)
public class UrlBuildersTest {

	@Test
	public void privibexUrlBuildsActionAndEncodedParameters() {
		assertEquals("http://oldappapi.example:800/service/scfOrder.action?imei=86&type=SCF&paramOne=0&paramTwo=1",
				Privibex_url.scfLockOrderUrl("86", "SCF", "0", "1"));
		// Example: the space in "骑 友" becomes "+" and each Chinese character becomes its UTF-8 %XX
		// escapes, as in form encoding.
		assertEquals("http://api.example:800/service/saveEmpower.action?name=%E9%AA%91+%E5%8F%8B&imei=86",
				Privibex_url.saveEmpowerUrl("骑 友", "86"));
		// A null area code is written as an empty value, not as the text null.
		assertEquals("http://appapi.example:800/route/findAllRoute.action?uid=5&type=person&sareacode=",
				Privibex_url.findAllRouteURL("5", "person", null));
		assertEquals("http://appapi.example:800/api/register.action?email=a%40b.c&password=" + MD5.getMD5("123456")
				+ "&code=", Privibex_url.registerUrl("a@b.c", "123456", ""));
		// Pins the digest to a fixed value, so a change in MD5's output format would show up.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
	}

	@Test
	public void urlConfigJoinsBaseAndResourcePath() {
		// UrlConfig comes from getInstance on the Robolectric application. getUrl joins the base
		// address with the path held in the string resource given by id.
		UrlConfig config = UrlConfig.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("http://api.example:800/app/findRoute.action", config.getUrl(R.string.findRoute));
		assertEquals("http://api.example:800/Privibex/modifyPhoto.action", config.getUrl(R.string.MODIFYPHOTOURL));
		assertEquals("http://api.example:800/app/findLocation.action?imei=86&type=4", config.buildDeviceUrl("86", 4));
		assertEquals("http://api.example:800/app/myMotorcade.action?uid=5", config.getMyMotorcadeUrl("5"));
	}
}
