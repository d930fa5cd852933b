/*
 * Lists the interface languages on offer; each constant returns its own name, written in that
 * language, as its on-screen text.
 */
package hr.selsano.post.client.ui.configuration;

import hr.taltalix.pos.domain.commons.Displayable;

public enum Language implements Displayable {
    EN {
        @Override
        public String screenDisplay() {
            return "English";
        }
    },
    HR {
        @Override
        public String screenDisplay() {
            return "Hrvatski";
        }
    }
    ;
}
