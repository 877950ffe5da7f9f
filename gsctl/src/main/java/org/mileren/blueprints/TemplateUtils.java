/*
 * Renders Mustache templates with a values map, either a single file or every regular file in a
 * tree. The walk is collected into a list, and its stream is closed before any rendering starts.
 * Each file is compiled by a new DefaultMustacheFactory under its source path as the template
 * name, and the output's parent folders are created as needed.
 */
package org.mileren.blueprints;

import com.github.mustachejava.DefaultMustacheFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TemplateUtils {

    /**
     * Renders the mustache template at source into target. A folder is rendered file by file into
     * the same place under target.
     */
    public static void evaluateTree(Path source, Path target, Map<?, ?> values) throws IOException {
        if (!Files.isDirectory(source)) {
            evaluate(source, target, values);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Mirrors the layout: for source a, file a/x/y.txt and target b, the output is
            // b/x/y.txt; resolving the relative path as a string also works when target is on
            // another file system provider.
            evaluate(file, target.resolve(source.relativize(file).toString()), values);
        }
    }

    private static void evaluate(Path source, Path target, Map<?, ?> values) throws IOException {
        // A target with no parent, such as a bare file name, is written in the working directory
        // without creating any folder.
        if (target.getParent() != null) Files.createDirectories(target.getParent());
        // The writer truncates an existing target.
        try (Reader reader = Files.newBufferedReader(source); Writer writer = Files.newBufferedWriter(target)) {
            new DefaultMustacheFactory().compile(reader, source.toString()).execute(writer, values);
        }
    }
}
