/*
 * Declares an empty public class in the share package, with no members.
 */
package com.elnovex.share;

public class Share
{

}
