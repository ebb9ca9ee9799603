// Replaces Mojang's brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    // A word is a "quoted string" or runs up to the next space.
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|[^ ]+");
    private final ArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");
    public void register(ArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(words(input), arguments).getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Takes the raw text and gives plain strings, where brigadier takes a ParseResults and gives
     * Suggestions.
     */
    public CompletableFuture<List<String>> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> words = words(input);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.isEmpty() || input.endsWith(" ") ? "" : words.remove(words.size() - 1));
        Map<String, Object> arguments = new HashMap<>();
        for (ArgumentBuilder<S> child : parse(words, arguments).getArguments()) child.listSuggestions(new CommandContext<>(source, arguments), builder);
        return builder.buildFuture();
    }

    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        for (Matcher word = WORD.matcher(input); word.find(); ) words.add(word.group(1) != null ? word.group(1) : word.group());
        return words;
    }

    /**
     * Takes the first child that accepts a word, and any child's error ends parsing, whereas
     * brigadier tries every child first.
     */
    private ArgumentBuilder<S> parse(List<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        for (String word : words) {
            ArgumentBuilder<S> parent = node;
            for (ArgumentBuilder<S> child : parent.getArguments()) if (child.parse(word, arguments)) { node = child; break; }
            if (node == parent) throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node;
    }
}
