/* Placeholder for the browser script framework (page utilities), which is not part of this code. */
