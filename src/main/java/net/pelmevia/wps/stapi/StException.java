/*
 * Thrown when an ST file has errors; carries all of them.
 */
package net.pelmevia.wps.stapi;

import java.util.List;
import java.util.stream.Collectors;

public class StException extends Exception {

    private final List<StError> errors;

    public StException(List<StError> errors) {
        super(errors.stream().map(StError::toString).collect(Collectors.joining("\n")));
        this.errors = errors;
    }

    public List<StError> getErrors() {
        return errors;
    }
}
