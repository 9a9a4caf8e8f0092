// Stand-in for Minecraft's SharedSuggestionProvider: offers the given names as completions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> names, SuggestionsBuilder builder) {
        for (String name : names) {
            // Only whole-name prefixes match; Minecraft also matches after each underscore.
            builder.suggest(name);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] names, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(names), builder);
    }
}
