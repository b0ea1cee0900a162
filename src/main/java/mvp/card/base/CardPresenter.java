/*
 * Card contract that needs a context and takes a presenter of the given type.
 */
package mvp.card.base;

import mvp.ContextAware;

public interface CardPresenter<Present> extends ContextAware {

    void setPresenter(Present presenter);
}
