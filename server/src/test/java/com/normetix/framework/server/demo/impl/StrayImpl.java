/*
 * Servant that answers any operation with true and an empty reply, without implementing Stray.
 */
package com.normetix.framework.server.demo.impl;

import Ice.ByteSeqHolder;
import Ice.Current;

/**
 * 测试用：是Ice.Object，但没有实现接口Stray
 */
public class StrayImpl extends Ice.Blobject {
    @Override
    public boolean ice_invoke(byte[] inParams, ByteSeqHolder outParams, Current current) {
        outParams.value = new byte[0];
        return true;
    }
}
