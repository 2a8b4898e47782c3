/*
 * Stand-in for cn.sharesdk.framework.Platform: the platform a share went to, as passed to a
 * PlatformActionListener. Android's share chooser doesn't tell which one, so it is never filled in.
 */
package cn.sharesdk.framework;

public class Platform {
}
