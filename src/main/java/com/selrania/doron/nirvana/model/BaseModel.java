package com.selrania.doron.nirvana.model;

import java.io.Serializable;

/**
 * Parent class for all data based classes.
 */

public class BaseModel implements Serializable {


}
