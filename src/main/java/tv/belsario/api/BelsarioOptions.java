/*
 * Immutable options made through the nested Builder. production is false unless enableProduction
 * is called, and toString gives the text that BelsarioContext.init logs.
 */
package tv.belsario.api;

/**
 * Options of the SDK's initialisation.
 */
public class BelsarioOptions {

    private final boolean production;

    private BelsarioOptions(boolean production) {
        this.production = production;
    }

    @Override
    public String toString() {
        return "BelsarioOptions{production=" + production + "}";
    }

    public static class Builder {
        /**
         * Defaults to false, so build without any setter gives a non-production configuration.
         */
        private boolean production;

        public Builder enableProduction(boolean enableProduction) {
            this.production = enableProduction;
            return this;
        }

        public BelsarioOptions build() {
            return new BelsarioOptions(production);
        }
    }
}
