package site.obvoro.common.core;

/**
 * The bill types, by the code that a bill number and its approval flow carry.
 */
public enum TBType {
    AB, AE, AG, AH, AM, AO, AP, AR, BA, BC, BH, BO, BU, BX, CA, CN, CO, CP, CR, DA, DB, EO, ER, FA, FB, FY, KS, MK,
    OD, OM, OP, PA, PB, PF, PIR, PN, PWO, RA, RB, RN, TQ, UA, UB, UP, VP
}
