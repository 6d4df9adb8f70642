/*
 * Checks the NetTool helpers behind the port knock: the IP and port taken from a server URL,
 * resolving a host, and the IPv4 check.
 */
package com.dravevo.redcore.lib.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host, IP and port rules that the port knock (data/Fwknop) rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetToolTest {

    @Test
    public void knockTargetsTheServerHostAndPort() {
        assertEquals("127.0.0.1", NetTool.getFwknopIP("http://127.0.0.1:8080/api/"));
        assertEquals(8080, NetTool.getFwknopPort("http://127.0.0.1:8080/api/"));
        // With no port in the URL, the port follows the scheme: 80 for http, 443 for https, and -1
        // for any other scheme, such as ftp.
        assertEquals(80, NetTool.getFwknopPort("http://127.0.0.1/api/"));
        assertEquals(443, NetTool.getFwknopPort("https://127.0.0.1/api/"));
        assertEquals(-1, NetTool.getFwknopPort("ftp://127.0.0.1/"));
        assertEquals("", NetTool.getFwknopIP("not a url"));
        // An IP literal resolves to a one-element array holding itself.
        assertArrayEquals(new String[]{"127.0.0.1"}, NetTool.parseHostGetIPAddress("127.0.0.1"));
    }

    @Test
    public void isIpAcceptsOnlyFourOctetsInRange() {
        assertTrue(NetTool.isIP("10.0.0.255"));
        // 256 is out of octet range; three octets, an empty leading octet, letters and a host name
        // are each refused.
        assertFalse(NetTool.isIP("10.0.0.256"));
        assertFalse(NetTool.isIP("10.0.0"));
        assertFalse(NetTool.isIP(".10.0.0"));
        assertFalse(NetTool.isIP("a.b.c.d"));
        assertFalse(NetTool.isIP("localhost"));
    }
}
