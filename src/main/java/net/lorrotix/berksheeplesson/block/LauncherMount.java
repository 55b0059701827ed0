/*
 * Converts between a launcher's own coordinates and world coordinates, for a launcher mounted on
 * any of six faces and spun in quarter turns about its own up axis. A vector is spun first, then
 * mounted; toMachine undoes these in reverse. turn applies the same mapping to directions, and
 * pose applies a matching rotation to a PoseStack about the block centre for rendering.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** 射出ツール群が共通して使う、マウント面の回転。 */
public final class LauncherMount {

    //マシン座標を回してからワールド座標へ直す
    public static Vec3 toWorld(Direction mount, int spin, Vec3 machine) {
        return toWorld(mount, spun(spin, machine));
    }
    //Y軸まわりに90度単位で回す
    public static Vec3 spun(int spin, Vec3 v) {
        // floorMod lets negative spins wrap: -1 acts as 3. With spin 1, (1,0,0) becomes (0,0,-1).
        return switch (Math.floorMod(spin, 4)) {
            case 1 -> new Vec3(v.z, v.y, -v.x);
            case 2 -> new Vec3(-v.x, v.y, -v.z);
            case 3 -> new Vec3(-v.z, v.y, v.x);
            default -> v;
        };
    }

    //マシン座標→ワールド座標

    public static Vec3 toWorld(Direction mount, Vec3 machine) {
        double x = machine.x;
        double y = machine.y;
        double z = machine.z;
        return switch (mount) {
            // The machine's up axis becomes the mount face: with NORTH, (0,1,0) maps to (0,0,-1),
            // and with EAST to (1,0,0).
            case UP -> machine;
            case DOWN -> new Vec3(x, -y, -z);
            case NORTH -> new Vec3(x, z, -y);
            case SOUTH -> new Vec3(x, -z, y);
            case EAST -> new Vec3(y, -x, z);
            case WEST -> new Vec3(-y, x, z);
        };
    }

    //ワールド座標→マシン座標
    public static Vec3 toMachine(Direction mount, Vec3 world) {
        //横向きのマウントは反対側の変換が逆変換になる
        return toWorld(mount.getAxis().isHorizontal() ? mount.getOpposite() : mount, world);
    }
    public static Vec3 toMachine(Direction mount, int spin, Vec3 world) {
        // Undoes toWorld in reverse order: remove the mount first, then spin back by -spin.
        return spun(-spin, toMachine(mount, world));
    }
    public static Direction turn(Direction mount, Direction machine) {
        return turn(mount, 0, machine);
    }
    //マシンの向きをワールドの向きに直す
    public static Direction turn(Direction mount, int spin, Direction machine) {
        // UP with no spin is the identity, so the vector maths is skipped.
        if (mount == Direction.UP && Math.floorMod(spin, 4) == 0) return machine;
        Vec3 world = toWorld(mount, spin, Vec3.atLowerCornerOf(machine.getNormal()));
        // Quarter turns keep the normal on one axis, so the nearest direction is exact.
        return Direction.getNearest(world.x, world.y, world.z);
    }
    //描画をマウント面と回転に合わせて回す
    public static void pose(Direction mount, int spin, PoseStack stack) {
        if (mount == Direction.UP && Math.floorMod(spin, 4) == 0) return;
        // The translations make the rotation pivot about the block centre rather than its corner.
        stack.translate(0.5, 0.5, 0.5);
        stack.mulPose(new Matrix4f().rotation(mountRotation(mount)));
        stack.mulPose(new Matrix4f().rotation(Axis.YP.rotationDegrees(Math.floorMod(spin, 4) * 90f)));
        stack.translate(-0.5, -0.5, -0.5);
    }

    //マウント面ごとの回転
    private static Quaternionf mountRotation(Direction mount) {
        return switch (mount) {
            case UP -> Axis.YP.rotationDegrees(0f);
            case DOWN -> Axis.XP.rotationDegrees(180f);
            case NORTH -> Axis.XP.rotationDegrees(-90f);
            case SOUTH -> Axis.XP.rotationDegrees(90f);
            case EAST -> Axis.ZP.rotationDegrees(-90f);
            case WEST -> Axis.ZP.rotationDegrees(90f);
        };
    }

    private LauncherMount() {}
}
