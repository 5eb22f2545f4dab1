package com.example.snakelibrarys;

public final class R {

    private R() {
        // Disallow
    }
}
