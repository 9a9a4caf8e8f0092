// Stand-in for Brigadier's CommandDispatcher: parses a typed command, runs it and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> root = new ArrayList<>();

    /**
     * Brigadier's register builds the node, merges it into the root and returns it. Here the
     * builder is appended and nothing is returned.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, source, arguments);
        if (node.getCommand() == null) {
            throw unknown(input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Brigadier takes parse results and returns a future of suggestions, matching literals
        // without regard to case. This method takes raw text, returns plain strings and matches
        // case-sensitively.
        List<String> result = new ArrayList<>();
        int lastSpace = input.lastIndexOf(' ');
        String partial = input.substring(lastSpace + 1);
        Map<String, Object> arguments = new HashMap<>();
        try {
            List<ArgumentBuilder<S, ?>> nodes = lastSpace < 0 ? root
                    : walk(input.substring(0, lastSpace), source, arguments).getChildren();
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (!node.getRequirement().test(source)) {
                    continue;
                }
                if (node instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(partial)) {
                        result.add(literal.getLiteral());
                    }
                } else {
                    SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) node).getSuggestionsProvider();
                    if (provider != null) {
                        result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments),
                                new SuggestionsBuilder(partial)).join().getList());
                    }
                }
            }
        } catch (CommandSyntaxException e) {
            // nothing to complete after a command that does not parse
        }
        return result;
    }

    private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        List<ArgumentBuilder<S, ?>> nodes = root;
        while (true) {
            ArgumentBuilder<S, ?> node = match(nodes, reader, source, arguments);
            if (node == null) {
                throw unknown(input);
            }
            if (!reader.canRead()) {
                return node;
            }
            reader.skip();
            nodes = node.getChildren();
        }
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Brigadier tries a matching literal before any argument. Here nodes are tried in the
        // order they were added.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            if (node instanceof LiteralArgumentBuilder<?> literal) {
                if (reader.readUnquotedString().equals(literal.getLiteral())) {
                    return node;
                }
            } else {
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) node;
                try {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                    return node;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        reader.setCursor(start);
        if (error != null) {
            throw error;
        }
        return null;
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
