// Stand-in for Mojang's brigadier RootCommandNode (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }
    @Override public String getName() { return ""; }
    @Override public Object parse(StringReader reader) { return null; }
}
