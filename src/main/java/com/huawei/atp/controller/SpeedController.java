/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.huawei.atp.controller;

public class SpeedController {
}
