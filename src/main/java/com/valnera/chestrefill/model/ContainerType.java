/*
 * Distinguishes the two container kinds that refill settings size separately.
 */
package com.valnera.chestrefill.model;

public enum ContainerType {
    CHEST,
    BARREL
}
