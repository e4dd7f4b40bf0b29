/*
 * Holds one portal's state: owner, a fixed center, radius, an active flag, two scheduled tasks set
 * by callers, and a creation time. Two checks test a location against the center: a sphere using a
 * radius the caller passes, and a cylinder using the portal's own radius. Both return false for
 * locations in another world.
 */
package com.renvetix.plugin.portal;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

public class OmniPortal {

    private final UUID ownerUUID;
    private final Location center;
    private final double radius;
    private boolean active;
    private BukkitTask particleTask;
    private BukkitTask absorbTask;
    private long openedAt;

    public OmniPortal(UUID ownerUUID, Location center, double radius) {
        this.ownerUUID = ownerUUID;
        // Cloning means later edits to the caller's Location cannot move the portal.
        this.center = center.clone();
        this.radius = radius;
        this.active = false;
        // The timestamp is taken at construction, even though active starts false.
        this.openedAt = System.currentTimeMillis();
    }

    public boolean isInAbsorbRange(Location loc, double absorbRadius) {
        if (!loc.getWorld().equals(center.getWorld())) return false;
        // Comparing squared values skips a square root, so absorbRadius 3 compares against 9.
        return loc.distanceSquared(center) <= absorbRadius * absorbRadius;
    }

    // Cylinder check: horizontal distance and vertical offset must both be within the radius
    public boolean isPlayerInPortal(Location playerLoc) {
        if (!playerLoc.getWorld().equals(center.getWorld())) return false;
        double dx = playerLoc.getX() - center.getX();
        double dz = playerLoc.getZ() - center.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double dy = Math.abs(playerLoc.getY() - center.getY());
        // The cylinder spans radius above and below the center, so its height is twice the radius.
        return dist <= radius && dy <= radius;
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    public Location getCenter() { return center.clone(); }
    public double getRadius() { return radius; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public BukkitTask getParticleTask() { return particleTask; }
    public void setParticleTask(BukkitTask particleTask) { this.particleTask = particleTask; }
    public BukkitTask getAbsorbTask() { return absorbTask; }
    public void setAbsorbTask(BukkitTask absorbTask) { this.absorbTask = absorbTask; }
    public long getOpenedAt() { return openedAt; }
}
