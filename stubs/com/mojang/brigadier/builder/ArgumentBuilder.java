// Replaces Mojang's brigadier.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;

import java.util.*;

/**
 * Acts as builder and parse node at once, whereas brigadier's builders build separate CommandNode
 * objects and their then returns the builder's own subtype.
 */
public class ArgumentBuilder<S> {
    private final List<ArgumentBuilder<S>> arguments = new ArrayList<>();
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    SuggestionProvider<S> suggestionsProvider;
    private Command<S> command;

    ArgumentBuilder(String name, ArgumentType<?> type) { this.name = name; this.type = type; }
    public ArgumentBuilder<S> then(ArgumentBuilder<S> argument) { arguments.add(argument); return this; }
    public ArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }
    public List<ArgumentBuilder<S>> getArguments() { return arguments; }
    public Command<S> getCommand() { return command; }

    // False when the word is not this literal.
    public boolean parse(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) return word.equals(name);
        arguments.put(name, type.parse(word));
        return true;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null && name.startsWith(builder.getRemaining())) builder.suggest(name);
        if (suggestionsProvider != null) suggestionsProvider.getSuggestions(context, builder);
    }
}
