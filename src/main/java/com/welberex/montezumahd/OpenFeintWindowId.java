package com.welberex.montezumahd;

/**
 * Which OpenFeint dashboard window to show; the OpenFeint calls are empty, so it holds nothing.
 */
public class OpenFeintWindowId
{
}
