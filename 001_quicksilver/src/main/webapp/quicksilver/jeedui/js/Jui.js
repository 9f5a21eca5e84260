/* Placeholder for the browser script framework (Jui), which is not part of this code. */
