/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalmero.vdpfiles.helper;

public class UnusableCode {}
