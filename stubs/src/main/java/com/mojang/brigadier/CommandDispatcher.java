// Stand-in for Mojang's brigadier CommandDispatcher (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node held in the tree, which after a merge is the older one; the real
        // dispatcher returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Walks the tree: literals before arguments, the first branch that reaches the end of the input with a command wins. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandContext<S> ctx = walk(root, reader, source, new HashMap<>(), errors);
        CommandSyntaxException error = ctx != null ? null : !errors.isEmpty() ? errors.get(errors.size() - 1)
                : CommandSyntaxException.error("Unknown or incomplete command", reader);
        return new ParseResults<>(ctx, reader, error);
    }

    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new CommandContext<>(source, reader.getString(), args, node.getCommand());
            errors.add(CommandSyntaxException.error("Unknown or incomplete command", reader));
            return null;
        }
        int start = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ' ') { errors.add(CommandSyntaxException.error("Expected whitespace to end one argument", reader)); return null; }
            start++;
        }
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        // Arguments are still tried after a matching literal's branch fails; real brigadier tries
        // only the matching literal when one matches.
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                Map<String, Object> next = new HashMap<>(args);
                if (!(child instanceof LiteralCommandNode)) next.put(child.getName(), value);
                CommandContext<S> found = walk(child, reader, source, next, errors);
                if (found != null) return found;
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) errors.add(e); // a literal that does not match is just another branch
            }
        }
        reader.setCursor(start);
        return null;
    }

    /**
     * The real dispatcher reports unknown or incomplete input here in execute, not in parse.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> ctx = parse.getContext();
        return ctx.getCommand().run(ctx);
    }
    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
}
