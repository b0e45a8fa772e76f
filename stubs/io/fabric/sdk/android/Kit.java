// Stand-in for Fabric: a kit Fabric.with starts (stubs/, see README).
package io.fabric.sdk.android;

public abstract class Kit {
}
