package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * The address by which other hosts reach this server: the local host's address when it is not a
 * loopback address, else the first non-loopback IPv4 (then IPv6) address of the network
 * interfaces, else the loopback address.
 */
public class LocalIP
{
	private LocalIP()
	{
	}

	public static InetAddress ipAddress()
	{
		try
		{
			InetAddress local = InetAddress.getLocalHost();
			if (!local.isLoopbackAddress())
			{
				return local;
			}
		}
		catch (UnknownHostException uhe)
		{
			Trace.logError("LocalIP", "Unable to resolve the local host", uhe);
		}
		InetAddress v6 = null;
		try
		{
			for (Enumeration nics = NetworkInterface.getNetworkInterfaces(); nics != null && nics.hasMoreElements(); )
			{
				NetworkInterface nic = (NetworkInterface) nics.nextElement();
				if (!nic.isUp() || nic.isLoopback())
				{
					continue;
				}
				for (Enumeration addrs = nic.getInetAddresses(); addrs.hasMoreElements(); )
				{
					InetAddress ia = (InetAddress) addrs.nextElement();
					if (ia.isLoopbackAddress() || ia.isLinkLocalAddress())
					{
						continue;
					}
					if (ia instanceof java.net.Inet4Address)
					{
						return ia;
					}
					if (v6 == null)
					{
						v6 = ia;
					}
				}
			}
		}
		catch (SocketException se)
		{
			Trace.logError("LocalIP", "Unable to list the network interfaces", se);
		}
		return (v6 != null) ? v6 : InetAddress.getLoopbackAddress();
	}
}
