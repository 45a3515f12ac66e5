package com.ixtenix.fulllivetool.utils;

public final class StringUtils$$ExternalSyntheticBackport0 {
}
