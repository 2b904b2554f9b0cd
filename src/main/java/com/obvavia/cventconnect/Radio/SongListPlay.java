/*
 * Serializable value holder for one song's track, artist and album strings.
 */
package com.obvavia.cventconnect.Radio;

import java.io.Serializable;

public class SongListPlay implements Serializable
{
	public String track;
	public String artist;
	public String album;
}
