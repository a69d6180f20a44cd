package com.telsarix.enginesdk;

/**
 * The region settings handed to the engine with each scan and root check; on when the engine
 * config enables the region ("region.enabled").
 */
public class RegionConfig extends ScanConfig {
    public static final RegionConfig instance = new RegionConfig();

    public RegionConfig() {
        super();
    }

    public int getRegionCode() {
        return EngineConfig.getInstance().getRegionCode();
    }

    @Override
    public boolean isEnabled() {
        // Read on every call, so reloading the engine config changes it without recreating this
        // object.
        return EngineConfig.getInstance().getBool("region.enabled", false);
    }
}
