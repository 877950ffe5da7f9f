/*
 * Checks PortValidator through JCommander's real parsing path: a --port option declared with
 * validateWith must accept both ends, 0 and 65535, and refuse 65536 with a ParameterException
 * whose message names the option, the range and the value found.
 */
package com.mileren.cli.jcommander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import org.junit.jupiter.api.Test;

class PortValidatorTest {

    /**
     * A minimal options object, so the validator runs exactly as JCommander calls it when parsing.
     */
    static class PortOptions {
        @Parameter(names = "--port", validateWith = PortValidator.class)
        int port;
    }

    @Test
    void portsFromZeroTo65535AreTakenAndOthersRefused() {
        assertEquals(0, parse("0").port);
        assertEquals(65535, parse("65535").port);
        ParameterException refused = assertThrows(ParameterException.class, () -> parse("65536"));
        assertEquals("Parameter --port should be between 0 and 65535 (found 65536)", refused.getMessage());
    }

    /**
     * A new JCommander and a new PortOptions on each call keep the cases apart; a refused value
     * throws out of parse before the object is returned.
     */
    private static PortOptions parse(String port) {
        PortOptions options = new PortOptions();
        JCommander.newBuilder().addObject(options).build().parse("--port", port);
        return options;
    }
}
