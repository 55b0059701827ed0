// Stand-in for net.neoforged.neoforge.client.model.IQuadTransformer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model;

/** Edits baked quads; also names where elements sit in a vertex of the block format, counted in ints. */
public interface IQuadTransformer {
    /** Ints per vertex: position 3, colour 1, texture 2, light 1, normal 1. */
    int STRIDE = 8;
    int POSITION = 0;
}
