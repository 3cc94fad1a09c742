package ru.torrinex.license;

public final class R {
  private R() {}
}
