// Stand-in for the account SDK's constants (com.huawei.cloudservice.out).
package com.huawei.cloudservice.out;

public class OutConst {
    /** The SDK interface version this stand-in speaks. */
    public static int getIterfaceVersion() {
        return 1400;
    }
}
